/*
 * Maps the "game_rank" JSON resource, a rank with the player's HighScore, and fetches it for one
 * player and leaderboard.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

public class GameRank extends Property {

	public HighScore highScore;
	public int rank;

	/**
	 * Builds a new factory on each call that returns an empty GameRank.
	 */
	public static PropertyClass getPropertyClass() {
		return new PropertyClass(GameRank.class, "game_rank") {
			@Override
			public Property factory() {
				return new GameRank();
			}
		};
	}

	public static interface GetPlayerRankCallback extends ResultCallback<GameRank> {
	}

	/** type 1 today, 2 this week, 0 all time; no highScore when the player has no score. */
	public static void getPlayerRank(String playerId, String leaderboardId, long type, GetPlayerRankCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		data.put("leaderboard_id", leaderboardId);
		// The long type is sent as text, so 2 becomes "2"; all three keys are always put, null ids
		// included.
		data.put("type", String.valueOf(type));
		JsonRequest.send("GET", "high_scores/rank", data, getPropertyClass(), cb);
	}
}
