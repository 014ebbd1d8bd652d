/*
 * Maps the "play_record" JSON resource, one played game, and its "play_records" wrapper holding a
 * list of them, and fetches the wrapper for a player.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;
import java.util.List;

public class PlayRecord extends Property {

	public Game game;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PlayRecord.class, "play_record") {
			@Override
			public Property factory() {
				return new PlayRecord();
			}
		};
	}

	public static class PlayRecords extends Property {
		public List<PlayRecord> records;

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(PlayRecords.class, "play_records") {
				@Override
				public Property factory() {
					return new PlayRecords();
				}
			};
		}
	}

	public static interface ListCallback extends ResultCallback<PlayRecords> {
	}

	/** The games the player has played, most recent first. */
	public static void listPlayRecords(String playerId, ListCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		// Decodes the reply with PlayRecords, so the callback gets one wrapper object whose
		// records field holds the list, not a bare list.
		JsonRequest.send("GET", "play_records", data, PlayRecords.getPropertyClass(), cb);
	}
}
