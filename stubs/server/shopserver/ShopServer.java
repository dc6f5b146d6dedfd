// Stand-in for the shop's back-end (test code, not packaged into the app).
// Plain JDK HTTP server on 127.0.0.1; the shop itself (catalogue + state in memory) is Shop.
// Paths: /api.php and /api2.php (every m=..&a=.. call, JSON), /t (server time, unix seconds),
// /img/NAME.png?c=RRGGBB (solid-colour PNG), /upload/N.jpg (uploaded photos), /page/NAME (small HTML pages).
// The app puts raw '|', spaces and UTF-8 into its URLs, which the JDK server refuses; a small front socket
// percent-encodes the request line and hands the connection on to the JDK server.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class ShopServer {

	private volatile Shop shop;
	private HttpServer http;
	private ServerSocket front;
	private ExecutorService pool;
	private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();
	/** Raw query of the last /api.php call, kept over reset (a hook for tests). */
	public volatile String lastQuery;

	private ShopServer() {
	}

	/** Starts a server with the catalogue file (system property shop.catalogue, default stubs/server/catalogue.json). */
	public static ShopServer start(int port) throws IOException {
		ShopServer s = new ShopServer();
		s.reset();
		s.listen(port);
		return s;
	}

	/** Back to the start: catalogue read again, only its users, no orders, posts or other state. */
	public void reset() throws IOException {
		shop = new Shop(System.getProperty("shop.catalogue", "stubs/server/catalogue.json"));
	}

	public int port() {
		return front.getLocalPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public Shop shop() {
		return shop;
	}

	// ---- hooks for tests ----

	/** The last SMS code issued to this mobile (for operate 1 register, 2 recover), or null. */
	public String smsCode(String mobile, int operate) {
		return shop.smsCode(mobile, operate);
	}

	/** Billing stand-in: only this call makes an order paid (state 0 to 1). */
	public boolean markPaid(String orderNo) {
		return shop.setOrderState(orderNo, 1);
	}

	/** Moves an order on: 1 paid, 5 shipped, 7 received, 10 completed. */
	public boolean setOrderState(String orderNo, int state) {
		return shop.setOrderState(orderNo, state);
	}

	/** Sets the version the server offers (Other&a=version): now, type (0 none, 1 silent, 3 forced, else optional). */
	public void setVersion(String now, int type) {
		shop.setVersion(now, type);
	}

	/** Replaces one part of the catalogue (JSON text), e.g. "notice". */
	public void setCatalogue(String key, String json) {
		synchronized (shop) {
			shop.cat.put(key, JSON.parse(json));
		}
	}

	private void listen(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				try {
					serve(x);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		http.start();
		front = new ServerSocket(port, 50, lo);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				while (!front.isClosed()) {
					try {
						final Socket c = front.accept();
						pool.execute(new Runnable() {
							@Override
							public void run() {
								relay(c);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	/** Front socket: rewrites the request line so the JDK server accepts it, one request per connection. */
	private void relay(Socket c) {
		try {
			final InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b, n = 0;
			while ((b = in.read()) != -1) {
				head.write(b);
				n = (b == '\n' || b == '\r') ? n + 1 : 0;
				if (n == 4 || head.size() > 65536)
					break;
			}
			String h = new String(head.toByteArray(), "ISO-8859-1");
			int eol = h.indexOf("\r\n");
			if (eol < 0) {
				c.close();
				return;
			}
			String line = h.substring(0, eol), rest = h.substring(eol);
			int sp = line.indexOf(' '), last = line.lastIndexOf(' ');
			if (sp > 0 && last > sp && line.startsWith("HTTP/", last + 1))
				line = line.substring(0, sp + 1) + escape(line.substring(sp + 1, last)) + line.substring(last);
			rest = rest.replaceAll("(?im)^connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
			final Socket s = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
			final OutputStream out = s.getOutputStream();
			out.write((line + rest).getBytes("ISO-8859-1"));
			out.flush();
			pool.execute(new Runnable() {
				@Override
				public void run() {
					copy(in, out);
				}
			});
			copy(s.getInputStream(), c.getOutputStream());
			s.close();
		} catch (IOException e) {
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	/** Percent-encodes what a URI may not hold (bytes are ISO-8859-1 chars here); a valid %XX stays. */
	static String escape(String uri) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < uri.length(); i++) {
			char ch = uri.charAt(i);
			boolean pct = ch == '%' && i + 2 < uri.length() && hex(uri.charAt(i + 1)) && hex(uri.charAt(i + 2));
			if (ch > 32 && ch < 127 && "\"#<>\\^`{|}".indexOf(ch) < 0 && (ch != '%' || pct))
				sb.append(ch);
			else
				sb.append('%').append(String.format("%02X", (int) ch & 0xff));
		}
		return sb.toString();
	}

	private static boolean hex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getRawPath();
		Shop.Req r = new Shop.Req();
		r.method = x.getRequestMethod();
		String host = x.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
		r.addQuery(x.getRequestURI().getRawQuery());
		if ("POST".equals(r.method))
			r.addBody(x.getRequestHeaders().getFirst("Content-Type"), read(x.getRequestBody()));
		if (path.equals("/api.php") || path.equals("/api2.php")) {
			lastQuery = x.getRequestURI().getRawQuery();
			if ("Order".equals(r.p("m")) && "wapPay".equals(r.p("a")))
				send(x, 200, "text/html; charset=utf-8", shop.wapPay(r).getBytes("UTF-8"));
			else
				send(x, 200, "application/json; charset=utf-8", JSON.toJSONString(shop.handle(r), SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
		} else if (path.equals("/t")) {
			send(x, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000).getBytes("UTF-8"));
		} else if (path.startsWith("/img/")) {
			send(x, 200, "image/png", png(r.p("c"), r.i("w", 240), r.i("h", 240)));
		} else if (path.startsWith("/upload/")) {
			byte[] b = shop.photo(path.substring(8));
			send(x, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b);
		} else if (path.startsWith("/page/")) {
			send(x, 200, "text/html; charset=utf-8", shop.page(path.substring(6), r).getBytes("UTF-8"));
		} else {
			send(x, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	private synchronized byte[] png(String c, int w, int h) throws IOException {
		w = Math.max(1, Math.min(w, 1200));
		h = Math.max(1, Math.min(h, 1200));
		String key = c + "/" + w + "x" + h;
		byte[] b = pngs.get(key);
		if (b == null) {
			int rgb;
			try {
				rgb = Integer.parseInt(c, 16);
			} catch (NumberFormatException e) {
				rgb = 0xcccccc;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			b = bo.toByteArray();
			pngs.put(key, b);
		}
		return b;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			x.getResponseBody().write(body);
		x.close();
	}

	/** Runs on its own: java -cp ... shopserver.ShopServer [port] (0 or none = a free port). */
	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.shop.log = true;
		System.out.println("Shop stand-in server at " + s.url() + "  (app: -Dapi.host=" + s.url() + ")");
		Thread.currentThread().join();
	}
}
