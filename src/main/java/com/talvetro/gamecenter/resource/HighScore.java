/*
 * Maps the "high_score" JSON resource (player, score, overall rank) and lists leaderboard
 * rankings. The three public list methods differ only in the scope they pass to listRank: "1" for
 * the day, "2" for the week and "0" for all time.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class HighScore extends Property {

	public Player player;
	public int score;
	public int rank_at_all;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(HighScore.class, "high_score") {
			@Override
			public Property factory() {
				return new HighScore();
			}
		};
	}

	public static interface ListRankCallback extends ResultCallback<List<HighScore>> {
	}

	/**
	 * Sends leaderboard_id and scope to high_scores; each entry is decoded as a HighScore and the
	 * callback gets a list.
	 */
	private static void listRank(String leaderboardId, String scope, ListRankCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("leaderboard_id", leaderboardId);
		data.put("scope", scope);
		JsonRequest.send("GET", "high_scores", data, getPropertyClass(), cb);
	}

	public static void listDayRank(String leaderboardId, ListRankCallback cb) {
		listRank(leaderboardId, "1", cb);
	}

	public static void listWeekRank(String leaderboardId, ListRankCallback cb) {
		listRank(leaderboardId, "2", cb);
	}

	public static void listAllRank(String leaderboardId, ListRankCallback cb) {
		listRank(leaderboardId, "0", cb);
	}
}
