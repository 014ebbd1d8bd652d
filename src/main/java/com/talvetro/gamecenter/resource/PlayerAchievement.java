package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class PlayerAchievement extends Property {

	public Achievement achievement;
	public float percentage;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PlayerAchievement.class, "player_achievement") {
			@Override
			public Property factory() {
				return new PlayerAchievement();
			}
		};
	}
}
