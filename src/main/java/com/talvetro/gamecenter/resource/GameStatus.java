package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class GameStatus extends Property {

	public int winChallenges;
	public int loseChallenges;
	public int rank;
	public int achievements;
	public int totalAchievements;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(GameStatus.class, "game_status") {
			@Override
			public Property factory() {
				return new GameStatus();
			}
		};
	}
}
