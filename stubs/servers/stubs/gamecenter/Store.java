// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The game-center stand-in's data (see GameCenterServer), as plain collections. It starts with
 * what the game registers: its consumer key and secret, package, leaderboard, challenge mode and
 * payment methods. Accounts and anything else are added through the add methods or by the API.
 */
public class Store {

	public static class Game {
		public String id, key, secret, bundleId, name, abbreviatedName, downloadUrl, version = "1.0";
		/** The placeholder package file served at downloadUrl: no installer can read it. */
		public byte[] packageFile;
	}

	public static class Account {
		public String id, name, password, nickname, phone, avatarUrl, message, sinaId, sinaToken, sinaSecret;
		/** Set by a test or launcher only: no client call sends one. */
		public String city;
		public int gender;
		/** Epoch ms; the dashboard always shows one, 1970-01-01 until the player sets it. */
		public Long birthday = 0L;
		public boolean paySecurityRequired;
		/** Set by a test or launcher only: no route adds beans, as payments stay unpaid. */
		public int beans, beansGifted;
	}

	/** The id is the one the game reports scores with. */
	public static class Leaderboard {
		public String id, title;
		public Game game;
	}

	public static class Achievement {
		public String id, title, preEarnedDesc, earnedDesc, lockedIconUrl, unlockedIconUrl;
		public int points;
		public boolean hidden;
		public Game game;
	}

	public static class ChallengeMode {
		public String id, identifier, title;
		public Game game;
	}

	public static class PaymentMethod {
		public String name, iconUrl, identifier;
		public int[] listValues, actualValues;
	}

	/** From creator to target in a mode, open (three chances) until settled. */
	public static class Challenge {
		public String id, context, state = "open";
		public ChallengeMode mode;
		public Account creator, target;
		public int stake, creatorScore, targetScore, chance = 3;
		public boolean accepted, playing;
	}

	/** A message for a player's drawer (type 1 friend, 2 challenge, 3 payment, other talk). */
	public static class Message {
		public Account to;
		public int type;
		public String content, link;
		public long created;
		public boolean delivered;
	}

	public static class HighScore {
		public Leaderboard board;
		public Account player;
		public int score;
		public long time;
	}

	/** A player's progress on an achievement, 0..1; 1 means earned. */
	public static class Progress {
		public Achievement achievement;
		public Account player;
		public float percentage;
	}

	public static class Session {
		public String id;
		public Account player;
		public Game game;
		public long started;
	}

	public final List<Game> games = new ArrayList<Game>();
	public final List<Account> accounts = new ArrayList<Account>();
	public final List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
	public final List<Achievement> achievements = new ArrayList<Achievement>();
	public final List<ChallengeMode> challengeModes = new ArrayList<ChallengeMode>();
	public final List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
	public final List<HighScore> highScores = new ArrayList<HighScore>();
	public final List<Progress> progress = new ArrayList<Progress>();
	public final List<Session> sessions = new ArrayList<Session>();
	public final List<Challenge> challenges = new ArrayList<Challenge>();
	public final List<Message> messages = new ArrayList<Message>();
	/** Events players posted (e.g. SHARE_TYPE of an invitation), with the poster's id as player_id. */
	public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	/** Unordered pairs "a|b" of player ids, the smaller id first. */
	public final Set<String> friendships = new HashSet<String>();

	public Store() {
		Game burger = addGame("YOUR_DGC_PRODUCT_KEY", "YOUR_DGC_PRODUCT_SECRET", "com.fenbenia.burgeriDream",
				"A+burger", "A+burger");
		addLeaderboard(burger, "com.fenbenia.burger.ranking", "排行榜");
		ChallengeMode mode = new ChallengeMode();
		mode.id = "1";
		mode.identifier = "com.fenbenia.burger.challenge";
		mode.title = "挑战模式";
		mode.game = burger;
		challengeModes.add(mode);
		addPaymentMethod("移动充值卡", "yeepay_yidong");
		addPaymentMethod("联通充值卡", "yeepay_liantong");
		addPaymentMethod("电信充值卡", "yeepay_dianxin");
		addPaymentMethod("支付宝", "alipay");
	}

	/** A method of the game's beans window, with the same face and actual values. */
	public PaymentMethod addPaymentMethod(String name, String identifier) {
		PaymentMethod method = new PaymentMethod();
		method.name = name;
		method.identifier = identifier;
		method.listValues = new int[] { 10, 30, 50, 100 };
		method.actualValues = method.listValues;
		paymentMethods.add(method);
		return method;
	}

	public Game addGame(String key, String secret, String bundleId, String name, String abbreviatedName) {
		Game game = new Game();
		game.id = String.valueOf(games.size() + 1);
		game.key = key;
		game.secret = secret;
		game.bundleId = bundleId;
		game.name = name;
		game.abbreviatedName = abbreviatedName;
		game.packageFile = (bundleId + " " + game.version + "\n").getBytes(StandardCharsets.UTF_8);
		games.add(game);
		return game;
	}

	public Account addAccount(String name, String password, String nickname) {
		Account account = new Account();
		account.id = String.valueOf(accounts.size() + 1);
		account.name = name;
		account.password = password;
		account.nickname = nickname;
		accounts.add(account);
		return account;
	}

	public Leaderboard addLeaderboard(Game game, String id, String title) {
		Leaderboard board = new Leaderboard();
		board.game = game;
		board.id = id;
		board.title = title;
		leaderboards.add(board);
		return board;
	}

	public Achievement addAchievement(Game game, String id, String title, int points) {
		Achievement achievement = new Achievement();
		achievement.game = game;
		achievement.id = id;
		achievement.title = title;
		achievement.points = points;
		achievements.add(achievement);
		return achievement;
	}

	public Message addMessage(Account to, int type, String content, String link) {
		Message message = new Message();
		message.to = to;
		message.type = type;
		message.content = content;
		message.link = link;
		message.created = System.currentTimeMillis();
		messages.add(message);
		return message;
	}

	public void addFriendship(Account a, Account b) {
		friendships.add(pair(a, b));
	}

	public void removeFriendship(Account a, Account b) {
		friendships.remove(pair(a, b));
	}

	public boolean areFriends(Account a, Account b) {
		return friendships.contains(pair(a, b));
	}

	private static String pair(Account a, Account b) {
		return a.id.compareTo(b.id) < 0 ? a.id + "|" + b.id : b.id + "|" + a.id;
	}

	public Game gameByKey(String key) {
		for (Game game : games)
			if (game.key.equals(key))
				return game;
		return null;
	}

	public Game gameByBundle(String bundleId) {
		for (Game game : games)
			if (game.bundleId.equals(bundleId))
				return game;
		return null;
	}

	/** The account whose login name or phone number is login. */
	public Account accountByLogin(String login) {
		for (Account account : accounts)
			if (login.equals(account.name) || login.equals(account.phone))
				return account;
		return null;
	}

	/** Points of the achievements the player has earned, in all games. */
	public int pointsOf(Account player) {
		int points = 0;
		for (Progress p : progress)
			if (p.player == player && p.percentage >= 1)
				points += p.achievement.points;
		return points;
	}

	/**
	 * Each player's best score on the board within the scope ("0" all time, "1" today, "2" this
	 * week), ranked from the highest; of equal scores the earlier ranks first.
	 */
	public List<HighScore> ranking(Leaderboard board, String scope) {
		LocalDate today = LocalDate.now();
		LocalDate from = switch (scope) {
			case "1" -> today;
			case "2" -> today.with(DayOfWeek.MONDAY);
			default -> LocalDate.MIN;
		};
		long since = from == LocalDate.MIN ? Long.MIN_VALUE : from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Map<Account, HighScore> best = new LinkedHashMap<Account, HighScore>();
		for (HighScore score : highScores) {
			if (score.board != board || score.time < since)
				continue;
			HighScore kept = best.get(score.player);
			if (kept == null || score.score > kept.score)
				best.put(score.player, score);
		}
		List<HighScore> ranking = new ArrayList<HighScore>(best.values());
		ranking.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(a.time, b.time));
		return ranking;
	}

	/** The player as the viewer sees it; a level takes 100 points. */
	public Map<String, Object> playerJson(Account player, Account viewer) {
		int points = pointsOf(player);
		int level = points / 100 + 1;
		return map("id", player.id, "nickname", player.nickname, "avatarUrl", player.avatarUrl, "message",
				player.message, "points", points, "level", level, "currLevelPoints", (level - 1) * 100,
				"nextLevelPoints", level * 100, "gender", player.gender, "birthday", player.birthday,
				"isSinaBinded", player.sinaId != null, "isFriend", viewer != null && viewer != player && areFriends(player, viewer));
	}

	public Map<String, Object> securityJson(Account player) {
		return map("phone", player.phone, "isPasswordSet", player.password != null, "paySecurityRequired",
				player.paySecurityRequired);
	}

	/** The answer of an account update: the player, options and security. */
	public Map<String, Object> playerOptionsJson(Account player) {
		return map("player", playerJson(player, player), "options", map(), "security", securityJson(player));
	}

	public Map<String, Object> gameJson(Game game) {
		return map("id", game.id, "name", game.name, "abbreviated_name", game.abbreviatedName, "bundle_id",
				game.bundleId);
	}

	public Map<String, Object> achievementJson(Achievement a) {
		return map("id", a.id, "title", a.title, "is_hidden", a.hidden, "pre_earned_desc", a.preEarnedDesc,
				"earned_sec", a.earnedDesc, "points", a.points, "game", gameJson(a.game), "locked_icon_url",
				a.lockedIconUrl, "unlocked_icon_url", a.unlockedIconUrl);
	}
}
