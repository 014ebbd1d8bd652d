package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Activities extends Property {

	public Player player;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Activities.class, "activities") {
			@Override
			public Property factory() {
				return new Activities();
			}
		};
	}

	public static class SourceGame extends Property {
		public static PropertyClass getResourceClass() {
			return new PropertyClass(SourceGame.class, "source_game") {
				@Override
				public Property factory() {
					return new SourceGame();
				}
			};
		}
	}
}
