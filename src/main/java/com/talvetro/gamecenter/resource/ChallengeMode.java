/*
 * Maps the "challenge_mode" JSON resource (id, title, identifier) and lists a game's modes with
 * one GET.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class ChallengeMode extends Property {

	public String id;
	public String title;
	public String identifier;

	public static interface ListModesCallback extends ResultCallback<List<ChallengeMode>> {
	}

	public static void list(String gameId, ListModesCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("game_id", gameId);
		// Only game_id is sent; each element is decoded with the ChallengeMode class and the
		// callback gets a list.
		JsonRequest.send("GET", "challenge_modes", data, getPropertyClass(), cb);
	}

	/**
	 * Builds a new factory on each call that returns an empty ChallengeMode.
	 */
	public static PropertyClass getPropertyClass() {
		return new PropertyClass(ChallengeMode.class, "challenge_mode") {
			@Override
			public Property factory() {
				return new ChallengeMode();
			}
		};
	}
}
