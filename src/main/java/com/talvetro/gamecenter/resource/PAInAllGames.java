/*
 * Maps a player's achievements across games as two nested resources: "pa_in_all_games" holds a
 * list of "pa_in_one_game", and each of those holds PlayerAchievement objects. listPAInAllGames
 * fetches the outer object with one GET.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class PAInAllGames extends Property {

	/**
	 * Each element is one game's list.
	 */
	public List<PAInOneGame> pas;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PAInAllGames.class, "pa_in_all_games") {
			@Override
			public Property factory() {
				return new PAInAllGames();
			}
		};
	}

	public static class PAInOneGame extends Property {
		public List<PlayerAchievement> pasInOneGame;

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(PAInOneGame.class, "pa_in_one_game") {
				@Override
				public Property factory() {
					return new PAInOneGame();
				}
			};
		}
	}

	public static interface ListPAInAllGamesCB extends ResultCallback<PAInAllGames> {
	}

	/** The player's achievements, one list per game that has any. */
	public static void listPAInAllGames(int cursor, String playerId, ListPAInAllGamesCB cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		// The request carries player_id only; the reply is decoded as one PAInAllGames, not a
		// list.
		JsonRequest.send("GET", "player_achievements/all_games", data, getPropertyClass(), cb);
	}
}
