// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game-center server (a game's server and sign-in service) that the SDK in
 * com.talvetro reaches through DGCInternal.getServerUrl(). A plain HTTP server on 127.0.0.1 with
 * an in-memory Store.
 *
 * Core: routes a path to the handler an area registered, checks the OAuth 1.0a HMAC-SHA1
 * signature of every request that carries an Authorization header (consumer = a game of the
 * store, token = one this server issued), issues its own tokens, writes JSON and error bodies
 * {"error": text}. A handler returns a Map/List (sent as JSON), a String (sent as form text) or a
 * byte[] (sent as a JPEG image).
 *
 * Areas: one class per area implementing Api, listed once in the constructor. State that only
 * one area uses lives in that area's class; shared state (accounts, games, scores, friendships,
 * challenges, messages) lives in the Store. oauth/authenticate's login types are in loginTypes.
 */
public class GameCenterServer {

	/** One area of the API: registers its paths with route(). */
	public interface Api {
		void register(GameCenterServer server);
	}

	public interface Handler {
		Object handle(Request request) throws ApiError;
	}

	/** An answer with an HTTP error status and the body {"error": message}. */
	public static class ApiError extends Exception {
		final int status;

		public ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A token this server issued: a request token until exchanged, then an access token. */
	public static class Token {
		public String token;
		public String secret;
		public Store.Game game;
		public Store.Account player;
		public String verifier;
		public String channel = "";
		public boolean access;
	}

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		/** The consumer that signed the request, and the token it was signed with (or null). */
		public Store.Game game;
		public Token token;
		public Map<String, String> oauth = new HashMap<String, String>();

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		/** A required parameter. */
		public String param(String name) throws ApiError {
			String value = params.get(name);
			if (value == null || value.isEmpty())
				throw new ApiError(400, "缺少参数 " + name);
			return value;
		}

		public Store.Game game() throws ApiError {
			if (game == null)
				throw new ApiError(401, "请求未签名");
			return game;
		}

		/** The player of the access token the request was signed with. */
		public Store.Account player() throws ApiError {
			if (token == null || !token.access)
				throw new ApiError(401, "请先登录");
			return token.player;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	public final Store store;
	public final Map<String, Token> tokens = new HashMap<String, Token>();
	/**
	 * oauth/authenticate's login types ("0" password); each answers the Store.Account that the
	 * request proves, or null when it proves none.
	 */
	public final Map<String, Handler> loginTypes = new HashMap<String, Handler>();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer http;

	public GameCenterServer(Store store, int port) throws IOException {
		this.store = store;
		for (Api area : new Api[] { new OAuthApi(), new AccountApi(), new SettingsApi(), new ScoreApi(),
				new DashboardApi(), new ChallengeApi(), new SocialApi(), new PaymentApi() })
			area.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
	}

	public GameCenterServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** path has no leading slash, as the SDK writes it (e.g. "account/verify"). */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** The absolute URL of path (no leading slash) on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
	}

	public Token issueToken(Store.Game game, Store.Account player, boolean access) {
		Token token = new Token();
		token.token = randomHex();
		token.secret = randomHex();
		token.game = game;
		token.player = player;
		token.access = access;
		tokens.put(token.token, token);
		return token;
	}

	public static String randomHex() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
			params.putAll(decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			Request request = new Request(exchange.getRequestMethod(), path, params);
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null)
				verify(request, authorization, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path);
			Handler handler = routes.get(path);
			if (handler == null)
				throw new ApiError(404, "没有这个接口: " + path);
			answer = handler.handle(request);
		} catch (ApiError e) {
			status = e.status;
			answer = map("error", e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = map("error", String.valueOf(e));
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer
				: (answer instanceof String ? (String) answer : json(answer)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg"
				: answer instanceof String ? "application/x-www-form-urlencoded" : "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Checks the OAuth 1.0a HMAC-SHA1 signature and sets the request's game and token. */
	private void verify(Request request, String header, String url) throws ApiError {
		for (String part : header.replaceFirst("^OAuth\\s*", "").split(",")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2)
				request.oauth.put(decode(pair[0]), decode(pair[1].replace("\"", "")));
		}
		Store.Game game = store.gameByKey(request.oauth.get("oauth_consumer_key"));
		String tokenValue = request.oauth.get("oauth_token");
		Token token = tokenValue == null ? null : tokens.get(tokenValue);
		if (game == null || (tokenValue != null && (token == null || token.game != game)))
			throw new ApiError(401, "无效的令牌");
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Map<String, String> source : java.util.List.of(request.oauth, request.params))
			for (Map.Entry<String, String> pair : source.entrySet())
				if (!pair.getKey().equals("oauth_signature"))
					all.put(encode(pair.getKey()), encode(pair.getValue()));
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> pair : all.entrySet())
			joined.append(joined.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
		String base = request.method + "&" + encode(url) + "&" + encode(joined.toString());
		String key = encode(game.secret) + "&" + encode(token == null ? "" : token.secret);
		if (!hmacSha1(key, base).equals(request.oauth.get("oauth_signature")))
			throw new ApiError(401, "签名错误");
		request.game = game;
		request.token = token;
	}

	static String hmacSha1(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** RFC 3986 percent-encoding. */
	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> decodeForm(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		return params;
	}

	/** A form-encoded answer, as the OAuth steps give. */
	public static String form(String... keysAndValues) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2)
			form.append(i == 0 ? "" : "&").append(encode(keysAndValues[i])).append('=').append(encode(keysAndValues[i + 1]));
		return form.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toByteArray();
	}

	/** A JSON object in the given key order; values may be null. */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** JSON text of null, String, Number, Boolean, Map, Collection or int[]. */
	public static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value == null || value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		} else if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> pair : ((Map<?, ?>) value).entrySet())
				out.append(out.length() == 1 ? "" : ",").append(json(String.valueOf(pair.getKey()))).append(':')
						.append(json(pair.getValue()));
			out.append('}');
		} else if (value instanceof int[]) {
			out.append(java.util.Arrays.toString((int[]) value).replace(" ", ""));
		} else {
			out.append('[');
			for (Object item : (Collection<?>) value)
				out.append(out.length() == 1 ? "" : ",").append(json(item));
			out.append(']');
		}
		return out.toString();
	}
}
