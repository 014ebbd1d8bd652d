package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class HighScore extends Property {

	public Player player;
	public int score;
	public int rank_at_all;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(HighScore.class, "high_score") {
			@Override
			public Property factory() {
				return new HighScore();
			}
		};
	}
}
