// Stand-in for the request manager of the app's fork of android-async-http (package tools, in no
// served jar): a plain GET whose whole body is handed back as a JSONObject on the main thread.
// The URL is sent as given (no signed parameters are added here).
package com.loopj.android.http.tools;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RequestManager {

	private static RequestManager instance;
	private final Context context;
	private final AsyncHttpClient client;

	private RequestManager(Context context) {
		this.context = context;
		client = new AsyncHttpClient(context, 0, null, true, 80, 443);
		client.setTimeout(10000);
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null)
			instance = new RequestManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		return instance;
	}

	public void get(String url, RequestListener listener, int actionId) {
		get(url, null, listener, false, actionId);
	}

	/** params (may be null) go into the query string; cache is accepted and not used */
	public void get(String url, RequestParams params, final RequestListener listener, boolean cache,
			final int actionId) {
		if (params != null && params.toString().length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + params;
		client.get(context, url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject data = null;
				String description = "OK";
				try {
					data = new JSONObject(new String(body, "UTF-8"));
				} catch (Exception e) {
					description = e.toString();
				}
				listener.onCompleted(statusCode, data, description, actionId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				listener.onCompleted(statusCode, null, String.valueOf(error), actionId);
			}
		});
	}
}
