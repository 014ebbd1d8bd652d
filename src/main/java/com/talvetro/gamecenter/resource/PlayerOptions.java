/*
 * Resource grouping a player, that player's options and security settings under the key
 * "player_options"; its descriptor's factory yields blank instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class PlayerOptions extends Property {

	public Player player;
	public Options options;
	public Security security;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(PlayerOptions.class, "player_options") {
			@Override
			public Property factory() {
				return new PlayerOptions();
			}
		};
	}
}
