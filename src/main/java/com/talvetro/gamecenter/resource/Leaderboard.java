package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Leaderboard extends Property {

	public String id;
	public String title;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Leaderboard.class, "leaderboard") {
			@Override
			public Property factory() {
				return new Leaderboard();
			}
		};
	}
}
