// Stand-in for the outside hosts that the code names by URL (Sina Weibo, weibo.cn, Alipay, YeePay):
// an HTTP proxy front on 127.0.0.1:8766 that the JVM proxy setting (http.proxyHost/http.proxyPort)
// points at. It takes absolute-URI proxy requests and hands each to the handler routed for its host;
// an https CONNECT is refused.
package stubs.outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OutsideServer {
	public static final int PORT = 8766;
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void route(String host, HttpHandler handler) {
		routes.put(host, handler);
	}

	/**
	 * Starts the front once and sets the JVM proxy setting to it; waits (up to 2 min) while
	 * another run on this machine holds the port.
	 */
	public static synchronized void start() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(PORT));
		if (server != null)
			return;
		for (long end = System.currentTimeMillis() + 120000; server == null;) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				try {
					Thread.sleep(20);
				} catch (InterruptedException i) {
					throw new IOException(i);
				}
			}
		}
		server.createContext("/", OutsideServer::dispatch);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost();
		HttpHandler h = host == null ? null : routes.get(host);
		if ("CONNECT".equalsIgnoreCase(ex.getRequestMethod()) || h == null) {
			reply(ex, 403, "refused");
			return;
		}
		h.handle(ex);
	}

	public static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
