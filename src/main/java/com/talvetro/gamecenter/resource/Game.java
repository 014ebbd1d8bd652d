/*
 * Maps the "game" JSON resource (id, names, icon URL, bundle id, brand); CursorGames maps
 * "cursor_games" with no fields of its own.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Game extends Property {

	public String id;
	public String name;
	public String abbreviated_name;
	public String icon_url;
	public String bundle_id;
	public String brand;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Game.class, "game") {
			@Override
			public Property factory() {
				return new Game();
			}
		};
	}

	public static class CursorGames extends Property {

		public static PropertyClass getResourceClass() {
			return new PropertyClass(CursorGames.class, "cursor_games") {
				@Override
				public Property factory() {
					return new CursorGames();
				}
			};
		}
	}

	/**
	 * Returns icon_url unchanged, since there is no separate large icon field; a null game throws
	 * NullPointerException.
	 */
	public static String getLargeIconUrl(Game game) {
		return game.icon_url;
	}
}
