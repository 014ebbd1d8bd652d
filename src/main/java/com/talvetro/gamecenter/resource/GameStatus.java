/*
 * Maps the "game_status" JSON resource: a player's challenge wins and losses, rank and achievement
 * counts in one game, fetched with one GET.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

public class GameStatus extends Property {

	public int winChallenges;
	public int loseChallenges;
	public int rank;
	public int achievements;
	public int totalAchievements;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(GameStatus.class, "game_status") {
			@Override
			public Property factory() {
				return new GameStatus();
			}
		};
	}

	public static interface Callback extends ResultCallback<GameStatus> {
	}

	/**
	 * Sends player_id and game_id as given, null values included, and decodes a single GameStatus.
	 */
	public static void getGameStatus(String playerId, String gameId, Callback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		data.put("game_id", gameId);
		JsonRequest.send("GET", "game_status", data, getResourceClass(), cb);
	}
}
