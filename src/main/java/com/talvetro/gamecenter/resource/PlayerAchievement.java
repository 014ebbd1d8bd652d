/*
 * Resource pairing an achievement with the player's completion percentage. getPropertyClass builds
 * a descriptor that ties this class to the key "player_achievement" and to a factory of blank
 * instances. listPA passes that descriptor, with the player and game ids, to a GET on
 * "player_achievements", so the callback receives a list of these objects.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class PlayerAchievement extends Property {

	public Achievement achievement;
	public float percentage;

	/**
	 * Each call returns a new descriptor; its anonymous subclass supplies factory(), which makes
	 * an empty PlayerAchievement for the request layer to fill.
	 */
	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PlayerAchievement.class, "player_achievement") {
			@Override
			public Property factory() {
				return new PlayerAchievement();
			}
		};
	}

	public static interface ListPACallback extends ResultCallback<List<PlayerAchievement>> {
	}

	/** Every achievement of the game with the player's progress on it. */
	public static void listPA(String playerId, String gameId, ListPACallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		data.put("game_id", gameId);
		// The ids go out as query data, and success or failure is passed unchanged to cb.
		JsonRequest.send("GET", "player_achievements", data, getPropertyClass(), cb);
	}
}
