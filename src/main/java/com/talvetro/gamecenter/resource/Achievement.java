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

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Achievement.class, "achievement") {
			@Override
			public Property factory() {
				return new Achievement();
			}
		};
	}
}
