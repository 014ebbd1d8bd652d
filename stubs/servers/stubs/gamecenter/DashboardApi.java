// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * The dashboard's calls: players (gurus, recommended, random, search, show, friends), following,
 * a player's achievements, games and game status, leaderboards and ranks, the message drawer,
 * share events, and the account's security, avatar and erase.
 */
class DashboardApi implements GameCenterServer.Api {

	private static final Random RANDOM = new Random();

	private GameCenterServer server;

	private Store store;

	/** Uploaded avatars by player id. */
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

	public void register(GameCenterServer server) {
		this.server = server;
		store = server.store;
		server.route("account/update_security", this::updateSecurity);
		server.route("account/upload_avatar", this::uploadAvatar);
		server.route("account/erase", this::erase);
		server.route("avatar", r -> java.util.Optional.ofNullable(avatars.get(r.param("player_id")))
				.orElseThrow(() -> new ApiError(404, "没有头像")));
		server.route("players/gurus", this::gurus);
		server.route("players/recommend", this::recommend);
		server.route("players/random", this::random);
		server.route("players/search", this::search);
		server.route("players/show", r -> store.playerJson(account(r.param("player_id")), r.player()));
		server.route("players/friends", r -> players(r, friendsOf(account(r.param("player_id")))));
		server.route("friendships/create", this::follow);
		server.route("friendships/destroy", this::unfollow);
		server.route("player_achievements", r -> achievements(account(r.param("player_id")), game(r.param("game_id"))));
		server.route("player_achievements/all_games", this::achievementsInAllGames);
		server.route("play_records", this::playRecords);
		server.route("game_status", this::gameStatus);
		server.route("games/leaderboards", r -> {
			Store.Game game = game(r.param("game_id"));
			return store.leaderboards.stream().filter(b -> b.game == game).map(b -> map("id", b.id, "title", b.title))
					.collect(Collectors.toList());
		});
		server.route("leaderboards/show", r -> {
			Store.Leaderboard board = ScoreApi.board(store, r);
			return map("id", board.id, "title", board.title);
		});
		server.route("high_scores/rank", this::rank);
		server.route("popup_messages", this::popupMessages);
		server.route("events", r -> {
			r.params.put("player_id", r.player().id);
			store.events.add(r.params);
			return map();
		});
	}

	private Store.Account account(String id) throws ApiError {
		for (Store.Account account : store.accounts)
			if (account.id.equals(id))
				return account;
		throw new ApiError(404, "玩家不存在");
	}

	private Store.Game game(String id) throws ApiError {
		for (Store.Game game : store.games)
			if (game.id.equals(id))
				return game;
		throw new ApiError(404, "游戏不存在");
	}

	private List<Object> players(Request r, List<Store.Account> accounts) throws ApiError {
		List<Object> list = new ArrayList<Object>();
		for (Store.Account account : accounts)
			list.add(store.playerJson(account, r.player()));
		return list;
	}

	private List<Store.Account> friendsOf(Store.Account player) {
		return store.accounts.stream().filter(a -> store.areFriends(a, player)).collect(Collectors.toList());
	}

	/**
	 * password is the current one (empty while none is set); then any of new_password, phone
	 * (unique) and pay_security (0 off, 1 on, -1 unchanged).
	 */
	private Object updateSecurity(Request r) throws ApiError {
		Store.Account player = r.player();
		if (player.password != null && !player.password.equals(r.params.get("password")))
			throw new ApiError(403, "密码错误");
		String phone = r.params.get("phone");
		String paySecurity = r.params.getOrDefault("pay_security", "-1");
		if ((phone != null || !"-1".equals(paySecurity)) && player.password == null)
			throw new ApiError(403, "请先设置密码");
		if (phone != null) {
			Store.Account holder = store.accountByLogin(phone);
			if (holder != null && holder != player)
				throw new ApiError(400, "该手机号码已被绑定");
			player.phone = phone;
		}
		if (!"-1".equals(paySecurity))
			player.paySecurityRequired = "1".equals(paySecurity);
		if (r.params.containsKey("new_password"))
			player.password = r.params.get("new_password");
		return store.playerOptionsJson(player);
	}

	/** avatar (base64 of the image) and mime, or neither for the default avatar. */
	private Object uploadAvatar(Request r) throws ApiError {
		Store.Account player = r.player();
		String avatar = r.params.get("avatar");
		if (avatar == null) {
			avatars.remove(player.id);
			player.avatarUrl = null;
		} else {
			r.param("mime");
			avatars.put(player.id, Base64.getDecoder().decode(avatar));
			player.avatarUrl = server.url("avatar?player_id=" + player.id + "&v=" + System.nanoTime());
		}
		return store.playerOptionsJson(player);
	}

	/** Forgets this device's login: its access token stops working. */
	private Object erase(Request r) throws ApiError {
		r.player();
		server.tokens.remove(r.token.token);
		return map();
	}

	/** The five players with the most points, other than me. */
	private Object gurus(Request r) throws ApiError {
		Store.Account me = r.player();
		return players(r, store.accounts.stream().filter(a -> a != me)
				.sorted(Comparator.comparingInt(store::pointsOf).reversed()).limit(5).collect(Collectors.toList()));
	}

	/** Friends of my friends that are not yet mine. */
	private Object recommend(Request r) throws ApiError {
		Store.Account me = r.player();
		List<Store.Account> mine = friendsOf(me);
		return players(r, store.accounts.stream()
				.filter(a -> a != me && !mine.contains(a) && mine.stream().anyMatch(f -> store.areFriends(f, a)))
				.collect(Collectors.toList()));
	}

	private Object random(Request r) throws ApiError {
		Store.Account me = r.player();
		List<Store.Account> others = store.accounts.stream().filter(a -> a != me && !store.areFriends(a, me))
				.collect(Collectors.toList());
		if (others.isEmpty())
			throw new ApiError(404, "没有找到玩家");
		return store.playerJson(others.get(RANDOM.nextInt(others.size())), me);
	}

	/**
	 * One player, other than me, whose nickname holds name, of the city and gender (1, 2) and whose
	 * age in years lies in age ("36-45"); an empty player when none fits.
	 */
	private Object search(Request r) throws ApiError {
		Store.Account me = r.player();
		String name = r.params.get("name"), city = r.params.get("city");
		int gender = Integer.parseInt(r.params.getOrDefault("gender", "-1"));
		String[] ages = r.params.containsKey("age") ? r.params.get("age").split("-") : null;
		List<Store.Account> found = store.accounts.stream().filter(a -> a != me
				&& (name == null || a.nickname.contains(name)) && (gender == -1 || a.gender == gender)
				&& (city == null || city.equals(a.city))
				&& (ages == null || a.birthday != null && aged(a.birthday, ages))).collect(Collectors.toList());
		return found.isEmpty() ? map() : store.playerJson(found.get(RANDOM.nextInt(found.size())), me);
	}

	private static boolean aged(long birthday, String[] ages) {
		int age = java.time.Period.between(java.time.Instant.ofEpochMilli(birthday).atZone(ZoneId.systemDefault())
				.toLocalDate(), LocalDate.now()).getYears();
		return age >= Integer.parseInt(ages[0]) && age <= Integer.parseInt(ages[1]);
	}

	/** Follows player_id; the followed player gets a message that opens my profile. */
	private Object follow(Request r) throws ApiError {
		Store.Account me = r.player();
		Store.Account other = account(r.param("player_id"));
		if (other == me)
			throw new ApiError(400, "不能关注自己");
		if (store.areFriends(me, other))
			throw new ApiError(400, "已经关注了" + other.nickname);
		store.addFriendship(me, other);
		store.addMessage(other, 1, me.nickname + "关注了你", "player/" + me.id);
		return store.playerJson(other, me);
	}

	private Object unfollow(Request r) throws ApiError {
		Store.Account me = r.player();
		Store.Account other = account(r.param("player_id"));
		if (!store.areFriends(me, other))
			throw new ApiError(400, "还没有关注" + other.nickname);
		store.removeFriendship(me, other);
		return map();
	}

	private float percentage(Store.Account player, Store.Achievement achievement) {
		for (Store.Progress p : store.progress)
			if (p.player == player && p.achievement == achievement)
				return p.percentage;
		return 0;
	}

	/** Every achievement of the game with the player's progress on it. */
	private List<Object> achievements(Store.Account player, Store.Game game) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Achievement a : store.achievements)
			if (a.game == game)
				list.add(map("achievement", store.achievementJson(a), "percentage", percentage(player, a)));
		return list;
	}

	private Object achievementsInAllGames(Request r) throws ApiError {
		Store.Account player = account(r.param("player_id"));
		List<Object> pas = new ArrayList<Object>();
		for (Store.Game game : store.games) {
			List<Object> inGame = achievements(player, game);
			if (!inGame.isEmpty())
				pas.add(map("pasInOneGame", inGame));
		}
		return map("pas", pas);
	}

	/** The games the player has started a session of, most recent first. */
	private Object playRecords(Request r) throws ApiError {
		Store.Account player = account(r.param("player_id"));
		Map<Store.Game, Object> games = new LinkedHashMap<Store.Game, Object>();
		for (int i = store.sessions.size() - 1; i >= 0; i--)
			if (store.sessions.get(i).player == player)
				games.putIfAbsent(store.sessions.get(i).game, map("game", store.gameJson(store.sessions.get(i).game)));
		return map("records", new ArrayList<Object>(games.values()));
	}

	/**
	 * Finished challenges of the game won and lost, earned/total achievements of the game and the
	 * rank on its first leaderboard (0: none).
	 */
	private Object gameStatus(Request r) throws ApiError {
		Store.Account player = account(r.param("player_id"));
		Store.Game game = game(r.param("game_id"));
		int earned = 0, total = 0;
		for (Store.Achievement a : store.achievements)
			if (a.game == game) {
				total++;
				earned += percentage(player, a) >= 1 ? 1 : 0;
			}
		Store.Leaderboard board = store.leaderboards.stream().filter(b -> b.game == game).findFirst().orElse(null);
		int rank = board == null ? 0 : place(store.ranking(board, "0"), player);
		int won = 0, lost = 0;
		for (Store.Challenge c : store.challenges) {
			if (c.mode.game == game && "finished".equals(c.state) && (c.creator == player || c.target == player)) {
				int mine = c.creator == player ? c.creatorScore : c.targetScore;
				int other = c.creator == player ? c.targetScore : c.creatorScore;
				won += mine > other ? 1 : 0;
				lost += mine < other ? 1 : 0;
			}
		}
		return map("winChallenges", won, "loseChallenges", lost, "rank", rank, "achievements", earned, "totalAchievements", total);
	}

	/** The player's 1-based place in the ranking, 0 when not in it. */
	private static int place(List<Store.HighScore> ranking, Store.Account player) {
		for (int i = 0; i < ranking.size(); i++)
			if (ranking.get(i).player == player)
				return i + 1;
		return 0;
	}

	/** The player's rank and best score on the board in the scope (type 1 today, 2 week, 0 all). */
	private Object rank(Request r) throws ApiError {
		Store.Account player = account(r.param("player_id"));
		List<Store.HighScore> ranking = store.ranking(ScoreApi.board(store, r), r.param("type"));
		int rank = place(ranking, player);
		if (rank == 0)
			return map("rank", 0);
		return map("rank", rank, "highScore", map("player", store.playerJson(player, r.player()), "score",
				ranking.get(rank - 1).score, "rank_at_all", rank));
	}

	/** Up to count of my messages not handed out yet, oldest first; they are handed out once. */
	private Object popupMessages(Request r) throws ApiError {
		Store.Account me = r.player();
		int count = Integer.parseInt(r.param("count"));
		List<Object> list = new ArrayList<Object>();
		for (Store.Message m : store.messages) {
			if (m.to == me && !m.delivered && list.size() < count) {
				m.delivered = true;
				list.add(map("type", m.type, "content", m.content, "created", m.created, "link", m.link));
			}
		}
		return list;
	}
}
