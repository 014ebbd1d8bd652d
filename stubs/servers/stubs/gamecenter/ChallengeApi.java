// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * Private challenges between two players: created with the creator's score, then accepted, begun
 * (one of three chances each time), rejected or escaped by the target, and settled by the target's
 * scores. The desks (factors) open to a player follow the player's level.
 */
class ChallengeApi implements GameCenterServer.Api {

	private static final int PAGE = 10;
	private static final int BASE = 100;
	private static final List<String> FACTORS = Arrays.asList("1", "2", "5", "10");
	private static final List<String> ZONE_NAMES = Arrays.asList("新手", "初级", "中级", "高级");
	private static final List<String> ZONE_LEVELS = Arrays.asList("1", "2", "3", "5");

	private Store store;

	public void register(GameCenterServer server) {
		store = server.store;
		server.route("challenges", this::list);
		server.route("challenges/factors", r -> map("factors", FACTORS, "base", BASE, "min_factor", 1, "max_factor",
				maxFactor(r.player()), "zone_names", ZONE_NAMES, "zone_levels", ZONE_LEVELS));
		server.route("challenges/create", this::create);
		server.route("challenges/accept", r -> {
			Store.Challenge c = mine(r, false);
			c.accepted = true;
			return json(c, r.player());
		});
		server.route("challenges/begin", this::begin);
		server.route("challenges/reject", r -> close(mine(r, false), "rejected", r));
		server.route("challenges/escape", r -> close(mine(r, true), "escaped", r));
		server.route("challenges/finish", this::finish);
	}

	/** The largest factor whose zone level the player has reached. */
	private int maxFactor(Store.Account player) {
		int level = store.pointsOf(player) / 100 + 1, max = 0;
		for (int i = 0; i < FACTORS.size(); i++)
			if (Integer.parseInt(ZONE_LEVELS.get(i)) <= level)
				max = Integer.parseInt(FACTORS.get(i));
		return max;
	}

	/**
	 * state null: the open challenges to me that have chances left; "history": my closed ones.
	 * cursor is the index of the page's first row.
	 */
	private Object list(Request r) throws ApiError {
		Store.Account me = r.player();
		String gameId = r.param("game_id");
		boolean history = "history".equals(r.params.get("state"));
		List<Object> rows = new ArrayList<Object>();
		for (Store.Challenge c : store.challenges)
			if (c.mode.game.id.equals(gameId) && (history ? !"open".equals(c.state) && (c.creator == me || c.target == me)
					: "open".equals(c.state) && c.target == me && c.chance > 0))
				rows.add(json(c, me));
		int from = Integer.parseInt(r.params.getOrDefault("cursor", "0"));
		int to = Math.min(from + PAGE, rows.size());
		return map("nextCursor", to < rows.size() ? to : -1, "challenges", rows.subList(Math.min(from, to), to));
	}

	private Object create(Request r) throws ApiError {
		Store.Account me = r.player();
		Store.Challenge c = new Store.Challenge();
		for (Store.ChallengeMode mode : store.challengeModes)
			if (mode.id.equals(r.param("challenge_mode_id")) && mode.game == r.game)
				c.mode = mode;
		for (Store.Account account : store.accounts)
			if (account.id.equals(r.param("target_player_id")))
				c.target = account;
		if (c.mode == null || c.target == null || c.target == me)
			throw new ApiError(404, c.mode == null ? "挑战模式不存在" : "对手不存在");
		int factor = Integer.parseInt(r.param("bet"));
		if (!FACTORS.contains(String.valueOf(factor)) || factor > maxFactor(me))
			throw new ApiError(403, "不能进入该桌");
		c.id = String.valueOf(store.challenges.size() + 1);
		c.creator = me;
		c.stake = BASE * factor;
		c.creatorScore = Integer.parseInt(r.param("score"));
		c.context = r.params.get("context");
		store.challenges.add(c);
		store.addMessage(c.target, 2, me.nickname + "向你发起了挑战", "challenges");
		return json(c, me);
	}

	/** My open challenge challenge_id, accepted already or not. */
	private Store.Challenge mine(Request r, boolean accepted) throws ApiError {
		for (Store.Challenge c : store.challenges) {
			if (!c.id.equals(r.param("challenge_id")) || c.target != r.player())
				continue;
			if (!"open".equals(c.state) || c.accepted != accepted)
				throw new ApiError(400, !"open".equals(c.state) ? "挑战已结束" : c.accepted ? "挑战已接受" : "挑战尚未接受");
			return c;
		}
		throw new ApiError(404, "挑战不存在");
	}

	/** Uses one of the chances. */
	private Object begin(Request r) throws ApiError {
		Store.Challenge c = mine(r, true);
		if (c.chance <= 0)
			throw new ApiError(400, "没有机会了");
		c.chance--;
		c.playing = true;
		return json(c, r.player());
	}

	private Object close(Store.Challenge c, String state, Request r) throws ApiError {
		c.state = state;
		return json(c, r.player());
	}

	/** A begun game's score: beating the creator, or the last chance, settles the challenge. */
	private Object finish(Request r) throws ApiError {
		Store.Account me = r.player();
		for (Store.Challenge c : store.challenges) {
			if (c.id.equals(r.param("challenge_id")) && c.target == me && c.playing) {
				c.playing = false;
				c.targetScore = Math.max(c.targetScore, Integer.parseInt(r.param("score")));
				if (c.targetScore > c.creatorScore || c.chance == 0)
					c.state = "finished";
				return json(c, me);
			}
		}
		throw new ApiError(400, "没有进行中的挑战");
	}

	/** The challenge as the viewer sees it: contender is the other player; a closed one has no chance left. */
	private Map<String, Object> json(Store.Challenge c, Store.Account viewer) {
		boolean mine = viewer == c.creator;
		int score = mine ? c.creatorScore : c.targetScore, other = mine ? c.targetScore : c.creatorScore;
		String state = !"finished".equals(c.state) ? c.state : score > other ? "won" : score < other ? "lost" : "draw";
		return map("id", c.id, "context", c.context, "contender", store.playerJson(mine ? c.target : c.creator, viewer),
				"contenderScore", other, "score", score, "challengemode", map("id", c.mode.id, "title", c.mode.title,
						"identifier", c.mode.identifier), "chance", "open".equals(c.state) ? c.chance : 0,
				"isAccepted", c.accepted, "stake", c.stake, "state", state);
	}
}
