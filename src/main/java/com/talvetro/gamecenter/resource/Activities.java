/*
 * Maps the "activities" JSON resource, which holds the acting player, and lists activities with
 * one GET.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class Activities extends Property {

	public Player player;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Activities.class, "activities") {
			@Override
			public Property factory() {
				return new Activities();
			}
		};
	}

	public static class SourceGame extends Property {
		public static PropertyClass getResourceClass() {
			return new PropertyClass(SourceGame.class, "source_game") {
				@Override
				public Property factory() {
					return new SourceGame();
				}
			};
		}
	}

	public static interface ListCallback extends ResultCallback<List<Activities>> {
	}

	public static void listActivities(int type, HashMap<String, String> params, ListCallback cb) {
		// Copies params, so the caller's map is left unchanged. params must not be null, and the
		// type argument replaces any "type" key in it, so 3 is sent as "3".
		HashMap<String, String> data = new HashMap<String, String>(params);
		data.put("type", String.valueOf(type));
		// Decoded with the Activities class; the callback receives a list.
		JsonRequest.send("GET", "activities", data, getResourceClass(), cb);
	}
}
