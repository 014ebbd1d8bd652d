package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class GameRank extends Property {

	public HighScore highScore;
	public int rank;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(GameRank.class, "game_rank") {
			@Override
			public Property factory() {
				return new GameRank();
			}
		};
	}
}
