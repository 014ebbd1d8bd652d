// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.util.ArrayList;
import java.util.List;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * Scores on the game's leaderboards and progress on its achievements.
 */
class ScoreApi implements GameCenterServer.Api {

	private Store store;

	public void register(GameCenterServer server) {
		store = server.store;
		server.route("high_scores/create", this::createHighScore);
		server.route("high_scores", this::listHighScores);
		server.route("player_achievements/update", this::updateProgress);
	}

	static Store.Leaderboard board(Store store, Request r) throws ApiError {
		String id = r.param("leaderboard_id");
		for (Store.Leaderboard board : store.leaderboards)
			if (board.id.equals(id))
				return board;
		throw new ApiError(404, "排行榜不存在");
	}

	private Object createHighScore(Request r) throws ApiError {
		Store.Account player = r.player();
		Store.Leaderboard board = board(store, r);
		if (board.game != r.game)
			throw new ApiError(403, "不是本游戏的排行榜");
		Store.HighScore score = new Store.HighScore();
		score.board = board;
		score.player = player;
		score.score = Integer.parseInt(r.param("score"));
		score.time = System.currentTimeMillis();
		store.highScores.add(score);
		return map("player", store.playerJson(player, player), "score", score.score);
	}

	/**
	 * Each player's best score on the board within the scope (0 all time, 1 today, 2 this week),
	 * of everyone or (friends=1) of the player and their friends; ranked from the highest, then
	 * rows start..start+count-1 (0-based).
	 */
	private Object listHighScores(Request r) throws ApiError {
		Store.Leaderboard board = board(store, r);
		boolean friends = "1".equals(r.params.get("friends"));
		Store.Account viewer = friends || r.token != null ? r.player() : null;
		List<Store.HighScore> ranking = store.ranking(board, r.params.getOrDefault("scope", "0"));
		if (friends)
			ranking.removeIf(score -> score.player != viewer && !store.areFriends(score.player, viewer));
		int start = Integer.parseInt(r.params.getOrDefault("start", "0"));
		int count = Integer.parseInt(r.params.getOrDefault("count", String.valueOf(ranking.size())));
		List<Object> rows = new ArrayList<Object>();
		for (int i = start; i < ranking.size() && i < start + count; i++)
			rows.add(map("player", store.playerJson(ranking.get(i).player, viewer), "score", ranking.get(i).score,
					"rank_at_all", i + 1));
		return rows;
	}

	/** Progress only grows; percentage is 0..1, 1 earns the achievement. */
	private Object updateProgress(Request r) throws ApiError {
		Store.Account player = r.player();
		String id = r.param("achievement_id");
		float percentage = Float.parseFloat(r.param("percentage"));
		if (percentage < 0 || percentage > 1)
			throw new ApiError(400, "进度应在0到1之间");
		Store.Achievement achievement = store.achievements.stream().filter(a -> a.game == r.game && a.id.equals(id))
				.findFirst().orElseThrow(() -> new ApiError(404, "成就不存在"));
		Store.Progress progress = store.progress.stream().filter(p -> p.player == player && p.achievement == achievement)
				.findFirst().orElse(null);
		if (progress == null) {
			progress = new Store.Progress();
			progress.player = player;
			progress.achievement = achievement;
			store.progress.add(progress);
		}
		progress.percentage = Math.max(progress.percentage, percentage);
		return map("achievement", store.achievementJson(achievement), "percentage", progress.percentage);
	}
}
