// Stand-in for the app's fork of android-async-http's AsyncHttpClient (6-argument constructor),
// a real HTTP client on HttpURLConnection: requests run on a small thread pool, the handler's
// callbacks are delivered on the main thread.
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClient {

	private final ThreadPoolExecutor pool;
	private final Map<Context, List<Call>> calls = new WeakHashMap<Context, List<Call>>();
	private volatile int timeout = 10000;

	/**
	 * env (0 production, 1 test), caCode and the two ports are the fork's TLS settings; here
	 * HttpURLConnection uses the system's trust store and the ports of the URL.
	 */
	public AsyncHttpClient(Context context, int env, String caCode, boolean fixNoHttpResponseException,
			int httpPort, int httpsPort) {
		pool = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "AsyncHttpClient");
						t.setDaemon(true);
						return t;
					}
				});
		pool.allowCoreThreadTimeOut(true);
	}

	/** connect and read timeout in ms */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * A value below 1 is ignored here, while the library falls back to its default of 10. Here the
	 * limit caps worker threads, not connections per route.
	 */
	public void setMaxConnections(int max) {
		if (max < 1)
			return;
		if (max > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(max);
			pool.setCorePoolSize(max);
		} else {
			pool.setCorePoolSize(max);
			pool.setMaximumPoolSize(max);
		}
	}

	public void get(Context context, String url, AsyncHttpResponseHandler handler) {
		submit(context, new Call(url, false, null, handler));
	}

	/** params go in the query string */
	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String query = params == null ? "" : params.toQuery();
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		get(context, url, handler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		submit(context, new Call(url, true, params, handler));
	}

	/** cancelled requests deliver no more callbacks */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<Call> list;
		synchronized (calls) {
			list = calls.remove(context);
		}
		if (list == null)
			return;
		for (Call c : list) {
			c.cancelled = true;
			if (c.future != null)
				c.future.cancel(mayInterruptIfRunning);
		}
	}

	private void submit(final Context context, final Call call) {
		synchronized (calls) {
			List<Call> list = calls.get(context);
			if (list == null)
				calls.put(context, list = new ArrayList<Call>());
			list.add(call);
		}
		call.context = context;
		call.main.post(new Runnable() {
			public void run() {
				if (!call.cancelled)
					call.handler.onStart();
			}
		});
		call.future = pool.submit(call);
	}

	private void done(Call call) {
		synchronized (calls) {
			List<Call> list = calls.get(call.context);
			if (list != null)
				list.remove(call);
		}
	}

	private class Call implements Runnable {
		final String url;
		final boolean post;
		final RequestParams params;
		final AsyncHttpResponseHandler handler;
		final Handler main = new Handler(Looper.getMainLooper());
		Context context;
		volatile boolean cancelled;
		volatile Future<?> future;

		Call(String url, boolean post, RequestParams params, AsyncHttpResponseHandler handler) {
			this.url = url;
			this.post = post;
			this.params = params;
			this.handler = handler;
		}

		/**
		 * Each request is sent once, and a failure is reported straight away with no retry. The
		 * android-async-http client instead retries failed requests through its retry handler.
		 */
		public void run() {
			int status = 0;
			Header[] headers = null;
			byte[] body = null;
			Throwable error = null;
			HttpURLConnection c = null;
			try {
				c = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				c.setConnectTimeout(timeout);
				c.setReadTimeout(timeout);
				if (post) {
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					if (params != null)
						c.setRequestProperty("Content-Type", params.contentType());
					OutputStream out = c.getOutputStream();
					if (params != null)
						params.writeTo(out);
					out.close();
				}
				status = c.getResponseCode();
				List<Header> list = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
					if (e.getKey() != null) {
						for (String v : e.getValue())
							list.add(new BasicHeader(e.getKey(), v));
					}
				}
				headers = list.toArray(new Header[list.size()]);
				body = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
				if (status < 200 || status >= 300)
					error = new IOException("HTTP " + status + " " + c.getResponseMessage());
			} catch (Throwable e) {
				error = e;
			} finally {
				if (c != null)
					c.disconnect();
			}
			final int fStatus = status;
			final Header[] fHeaders = headers;
			final byte[] fBody = body;
			final Throwable fError = error;
			main.post(new Runnable() {
				public void run() {
					done(Call.this);
					if (cancelled)
						return;
					if (fError == null)
						handler.onSuccess(fStatus, fHeaders, fBody);
					else
						handler.onFailure(fStatus, fHeaders, fBody, fError);
					handler.onFinish();
				}
			});
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * URLs are built by string concatenation and may hold spaces, Chinese text or '|':
	 * percent-encode (UTF-8) every character a URI does not allow, keep all others as they are.
	 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes;
		try {
			bytes = url.trim().getBytes("UTF-8");
		} catch (IOException e) {
			return url;
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			boolean keep = b > 0x20 && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0;
			if (b == '%')
				keep = i + 2 < bytes.length && hex(bytes[i + 1]) && hex(bytes[i + 2]);
			if (keep)
				sb.append((char) b);
			else
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
		}
		return sb.toString();
	}

	private static boolean hex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}
}
