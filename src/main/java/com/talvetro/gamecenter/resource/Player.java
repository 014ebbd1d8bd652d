/*
 * Maps the "player" JSON resource and wraps the player lookups. Each static call sends one GET
 * under players/, builds its query with params and decodes the reply with the Player class, as one
 * Player or as a list. Gurus, recommend and random send no parameters. FriendsOrFollowers maps a
 * "friends_or_followers" resource with no fields.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Player extends Property {

	public String id;
	public String nickname;
	public String avatarUrl;
	public String message;
	public int points;
	public int currLevelPoints;
	public int nextLevelPoints;
	public int level;
	public int gender;
	public Date birthday;
	public boolean isSinaBinded;
	public boolean isFriend;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Player.class, "player") {
			@Override
			public Property factory() {
				return new Player();
			}
		};
	}

	public static class FriendsOrFollowers extends Property {

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(FriendsOrFollowers.class, "friends_or_followers") {
				@Override
				public Property factory() {
					return new FriendsOrFollowers();
				}
			};
		}
	}

	/** Indexed by the gender code. */
	public static final String[] GENDER_STRINGS = { "保密", "男", "女" };

	public static interface GetPlayerCallback extends ResultCallback<Player> {
	}

	public static interface ListPlayerCallback extends ResultCallback<List<Player>> {
	}

	/**
	 * Passes the other player to Property's shallowCopy on this object.
	 */
	public void copyPlayer(Player player) {
		shallowCopy(player);
	}

	/**
	 * Returns avatarUrl unchanged, since there is no separate large avatar field.
	 */
	public static String getLargeAvatarUrl(Player player) {
		return player.avatarUrl;
	}

	/**
	 * Takes alternating keys and values, so params("player_id", "7") gives {player_id=7}. An odd
	 * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	private static HashMap<String, String> params(String... keysAndValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		return data;
	}

	/** The players with the most points. */
	public static void listGurus(Object unused, ListPlayerCallback cb) {
		JsonRequest.send("GET", "players/gurus", null, getPropertyClass(), cb);
	}

	/** Friends of my friends. */
	public static void listRecommend(ListPlayerCallback cb) {
		JsonRequest.send("GET", "players/recommend", null, getPropertyClass(), cb);
	}

	public static void random(GetPlayerCallback cb) {
		JsonRequest.send("GET", "players/random", null, getPropertyClass(), cb);
	}

	/**
	 * Any argument may be null (gender -1); age is "from-to" years of age ("36-45"). An empty
	 * player (null id) when none fits.
	 */
	public static void searchPlayer(String name, String city, String age, int gender, GetPlayerCallback cb) {
		// All four keys are always sent; gender goes as text, so -1 becomes "-1", and null strings
		// are put as null values.
		JsonRequest.send("GET", "players/search",
				params("name", name, "city", city, "age", age, "gender", String.valueOf(gender)), getPropertyClass(), cb);
	}

	public static void getPlayer(String id, GetPlayerCallback cb) {
		JsonRequest.send("GET", "players/show", params("player_id", id), getPropertyClass(), cb);
	}

	public static void listFriends(String id, ListPlayerCallback cb) {
		// Same query as getPlayer, but the reply is decoded as a list of Player.
		JsonRequest.send("GET", "players/friends", params("player_id", id), getPropertyClass(), cb);
	}
}
