/*
 * Maps the "achievement" JSON resource: title, points, hidden flag, owning game and two icon URLs.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Achievement extends Property {

	public String title;
	public boolean is_hidden;
	public String pre_earned_desc;
	public String earned_sec;
	public int points;
	public Game game;
	public String locked_icon_url;
	public String unlocked_icon_url;

	/**
	 * Builds a new PropertyClass per call; its factory returns an empty Achievement.
	 */
	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Achievement.class, "achievement") {
			@Override
			public Property factory() {
				return new Achievement();
			}
		};
	}

	/** The icon of an achievement not earned yet. */
	public static String getLockedIconUrl(Achievement achievement) {
		// Returns the stored field unchanged; a null achievement throws NullPointerException.
		return achievement.locked_icon_url;
	}

	/** The icon of an earned achievement. */
	public static String getUnlockedIconUrl(Achievement achievement) {
		return achievement.unlocked_icon_url;
	}
}
