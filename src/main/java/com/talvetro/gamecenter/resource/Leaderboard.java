/*
 * Maps the "leaderboard" JSON resource, an id and a title, and loads either one board or a game's
 * boards.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class Leaderboard extends Property {

	public String id;
	public String title;

	/**
	 * Builds a new factory on each call.
	 */
	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Leaderboard.class, "leaderboard") {
			@Override
			public Property factory() {
				return new Leaderboard();
			}
		};
	}

	public static interface LeaderboardCallback extends ResultCallback<Leaderboard> {
	}

	public static interface ListCallback extends ResultCallback<List<Leaderboard>> {
	}

	/**
	 * Sends leaderboard_id to leaderboards/show and decodes a single Leaderboard.
	 */
	public static void loadLeaderboard(String leaderboardId, LeaderboardCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("leaderboard_id", leaderboardId);
		JsonRequest.send("GET", "leaderboards/show", data, getPropertyClass(), cb);
	}

	/**
	 * Sends game_id to games/leaderboards; each element is decoded with the same Leaderboard class
	 * and the callback gets a list.
	 */
	public static void listLeaderboards(String gameId, ListCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("game_id", gameId);
		JsonRequest.send("GET", "games/leaderboards", data, getPropertyClass(), cb);
	}
}
