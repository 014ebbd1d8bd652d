/*
 * Wraps following and unfollowing another player; Friendship itself has no fields. Creating posts
 * player_id and source and decodes the reply as a Player. Destroying passes no resource class and
 * adapts the callback to a no-argument onSuccess.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

public class Friendship extends Property {

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Friendship.class, "friendship") {
			@Override
			public Property factory() {
				return new Friendship();
			}
		};
	}

	public static interface CreateFriendshipCallback extends ResultCallback<Player> {
	}

	public static interface DestroyFriendshipCallback {
		public void onSuccess();

		public void onFail(String reason);
	}

	/**
	 * Follows the player; source tells where from ("1" face to face), or null.
	 */
	public static void createFriendship(String playerId, String source, CreateFriendshipCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		// A null source is still put as a key with a null value.
		data.put("source", source);
		JsonRequest.send("POST", "friendships/create", data, Player.getPropertyClass(), cb);
	}

	public static void destroyFriendship(String playerId, final DestroyFriendshipCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("player_id", playerId);
		// The decoded result is ignored; only success or the failure reason reaches cb.
		JsonRequest.send("POST", "friendships/destroy", data, null, new ResultCallback<Object>() {
			public void onSuccess(Object result) {
				cb.onSuccess();
			}

			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
