/*
 * Maps the "coins" JSON resource: the player's coin and bean counts plus a fractional beansGifted,
 * fetched with a parameterless GET.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

public class Coins extends Property {

	public int playerCoins;
	public int playerBeans;
	public float beansGifted;

	public static interface ShowCallback extends ResultCallback<Coins> {
	}

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Coins.class, "coins") {
			@Override
			public Property factory() {
				return new Coins();
			}
		};
	}

	/**
	 * Sends no parameters and decodes one Coins object.
	 */
	public static void showCoins(ShowCallback cb) {
		JsonRequest.send("GET", "coins", null, getResourceClass(), cb);
	}
}
