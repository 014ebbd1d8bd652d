// Stand-in for Sina Weibo (api.t.sina.com.cn: xAuth access token, verify credentials, users/show,
// statuses/update and upload, friendships/create, statuses/friends, friends/ids) and for its mobile
// registration on weibo.cn (captcha, verify code, register). Written from what SinaWeiboProx and
// SinaWeiboOauthRequest send and parse; users, tokens, follows and posts live in memory.
// Reached through the OutsideServer proxy front.
package stubs.sina;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.outside.OutsideServer;

public class SinaServer {
	public static final String OFFICIAL_ID = "1910540652";
	private static final String API = "/interface/f/ttt/";
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

	public static class SinaUser {
		public final String id, login, password, screenName, gender;
		public final List<String> following = new ArrayList<>();
		public final List<String> posts = new ArrayList<>();

		SinaUser(String id, String login, String password, String screenName, String gender) {
			this.id = id;
			this.login = login;
			this.password = password;
			this.screenName = screenName;
			this.gender = gender;
		}
	}

	public static final Map<String, SinaUser> users = new HashMap<>();
	/** token -> {user id, token secret} */
	private static final Map<String, String[]> tokens = new HashMap<>();
	/** captcha id -> text shown in its picture */
	public static final Map<String, String> captchas = new HashMap<>();
	/** mobile -> code sent by SMS */
	public static final Map<String, String> smsCodes = new HashMap<>();
	private static final Random random = new Random();
	private static long nextId = 5000000001L;

	/** Starts with a fresh store holding only the official account. */
	public static synchronized void start() throws IOException {
		users.clear();
		tokens.clear();
		captchas.clear();
		smsCodes.clear();
		users.put(OFFICIAL_ID, new SinaUser(OFFICIAL_ID, null, null, "星光工作室", "m"));
		OutsideServer.route("api.t.sina.com.cn", SinaServer::api);
		OutsideServer.route("weibo.cn", SinaServer::weibo);
		OutsideServer.start();
	}

	public static synchronized SinaUser addUser(String login, String password, String screenName, String gender) {
		SinaUser u = new SinaUser(String.valueOf(nextId++), login, password, screenName, gender);
		users.put(u.id, u);
		return u;
	}

	/** A new access token of the user: {token, secret}. */
	public static synchronized String[] signIn(SinaUser u) {
		String[] t = {hex(), hex()};
		tokens.put(t[0], new String[] {u.id, t[1]});
		return t;
	}

	private static SinaUser byLogin(String login) {
		for (SinaUser u : users.values())
			if (login.equals(u.login))
				return u;
		return null;
	}

	private static synchronized void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		// Each avatar is the same fixed image, whoever the user is.
		if (path.startsWith("/avatar/")) {
			png(ex);
			return;
		}
		if (path.equals("/oauth/access_token")) {
			SinaUser u = byLogin(String.valueOf(p.get("x_auth_username")));
			if (!"client_auth".equals(p.get("x_auth_mode")) || u == null || !u.password.equals(p.get("x_auth_password"))) {
				error(ex, 403, "用户名或密码错误");
				return;
			}
			String[] t = signIn(u);
			OutsideServer.reply(ex, 200, "oauth_token=" + t[0] + "&oauth_token_secret=" + t[1] + "&user_id=" + u.id);
			return;
		}
		// Only the oauth_token in the Authorization header is read; the OAuth 1.0 signature, nonce
		// and timestamp are never checked here, whereas the real service verifies the signature of
		// each request.
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		String[] t = m.find() ? tokens.get(m.group(1)) : null;
		if (t == null) {
			error(ex, 401, "未登录");
			return;
		}
		SinaUser me = users.get(t[0]);
		if (path.equals("/account/verify_credentials.json")) {
			OutsideServer.reply(ex, 200, json(me));
		} else if (path.startsWith("/users/show/") || path.startsWith("/friendships/create/")) {
			SinaUser u = users.get(path.replaceAll(".*/(\\w+)\\.json$", "$1"));
			if (u == null) {
				error(ex, 400, "用户不存在");
				return;
			}
			if (path.startsWith("/friendships/") && !me.following.contains(u.id) && u != me)
				me.following.add(u.id);
			OutsideServer.reply(ex, 200, json(u));
		} else if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
			String status = p.get("status");
			if (status == null || status.isEmpty()) {
				error(ex, 400, "内容为空");
				return;
			}
			me.posts.add(status);
			OutsideServer.reply(ex, 200, "{\"id\":" + me.posts.size() + ",\"text\":" + q(status) + ",\"user\":" + json(me) + "}");
		} else if (path.equals("/friends/ids.json")) {
			int count = Integer.parseInt(p.getOrDefault("count", "20"));
			List<String> ids = me.following.subList(0, Math.min(count, me.following.size()));
			OutsideServer.reply(ex, 200, "{\"ids\":" + ids + "}");
		} else if (path.equals("/statuses/friends.json")) {
			// cursor is the 1-based position of the first friend of the page (-1 for the first page)
			int start = Math.max(Integer.parseInt(p.getOrDefault("cursor", "-1")), 1) - 1;
			int end = Math.min(me.following.size(), start + Integer.parseInt(p.getOrDefault("count", "20")));
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++)
				sb.append(sb.length() == 0 ? "" : ",").append(json(users.get(me.following.get(i))));
			OutsideServer.reply(ex, 200, "{\"users\":[" + sb + "],\"next_cursor\":" + (end < me.following.size() ? end + 1 : 0) + "}");
		} else {
			error(ex, 404, "接口不存在");
		}
	}

	private static synchronized void weibo(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		if (path.equals(API + "captcha/get.php")) {
			String cpt = hex();
			captchas.put(cpt, String.valueOf(1000 + random.nextInt(9000)));
			OutsideServer.reply(ex, 200, "{\"cpt\":\"" + cpt + "\",\"pic\":\"http://weibo.cn" + API + "captcha/pic.php?cpt=" + cpt + "\"}");
		} else if (path.equals(API + "captcha/pic.php")) {
			// Each captcha picture is the same fixed image, whatever text was stored for its cpt,
			// so that text can be read only from captchas, not from the picture as with the real
			// service.
			png(ex);
		} else if (path.equals(API + "v3/getverifycode.php")) {
			String mobile = p.get("mobile");
			String text = captchas.get(p.get("cpt"));
			if (text == null || !text.equals(p.get("code"))) {
				xmlError(ex, 1, "图片验证码错误");
			} else if (mobile == null || !mobile.matches("1\\d{10}")) {
				xmlError(ex, 2, "手机号码格式错误");
			} else if (byLogin(mobile) != null) {
				xmlError(ex, 3, "该手机号码已注册");
			} else {
				captchas.remove(p.get("cpt"));
				// No SMS is sent here, unlike the real registration, which texts the code to the
				// mobile; the code exists only in smsCodes.
				smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
				OutsideServer.reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result>1</result></root>");
			}
		} else if (path.equals(API + "v3/regmobile.php")) {
			String mobile = String.valueOf(p.get("mobile"));
			String code = smsCodes.get(mobile);
			if (code == null || !code.equals(p.get("code"))) {
				xmlError(ex, 4, "短信验证码错误");
			} else if (p.get("pwd") == null || p.get("pwd").length() < 6) {
				xmlError(ex, 5, "密码至少6位");
			} else {
				smsCodes.remove(mobile);
				String nick = p.get("nick") == null || p.get("nick").isEmpty() ? mobile : p.get("nick");
				SinaUser u = addUser(mobile, p.get("pwd"), nick, "1".equals(p.get("gender")) ? "f" : "m");
				OutsideServer.reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><register>1</register><activate>1</activate><uid>" + u.id + "</uid></root>");
			}
		} else {
			OutsideServer.reply(ex, 404, "");
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*)\\r\\n$", Pattern.DOTALL).matcher(part);
				if (m.find())
					p.put(m.group(1), m.group(2));
			}
			body = "";
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0)
				p.put(s.substring(0, i), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String json(SinaUser u) {
		int followers = 0;
		for (SinaUser o : users.values())
			if (o.following.contains(u.id))
				followers++;
		return "{\"id\":" + u.id + ",\"name\":" + q(u.screenName) + ",\"screen_name\":" + q(u.screenName)
				+ ",\"profile_image_url\":\"http://api.t.sina.com.cn/avatar/" + u.id + ".png\",\"gender\":\"" + u.gender
				+ "\",\"description\":\"\",\"location\":\"\",\"url\":\"\",\"followers_count\":" + followers
				+ ",\"friends_count\":" + u.following.size() + ",\"statuses_count\":" + u.posts.size()
				+ ",\"favourites_count\":0}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static String hex() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static void png(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, PNG.length);
		ex.getResponseBody().write(PNG);
		ex.close();
	}

	private static void error(HttpExchange ex, int code, String msg) throws IOException {
		OutsideServer.reply(ex, code, "{\"error_code\":" + code + ",\"error\":" + q(msg) + "}");
	}

	private static void xmlError(HttpExchange ex, int errno, String msg) throws IOException {
		OutsideServer.reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><errno>" + errno + "</errno><errmsg>" + msg + "</errmsg></root>");
	}
}
