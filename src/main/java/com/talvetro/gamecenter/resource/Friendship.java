package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Friendship extends Property {

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Friendship.class, "friendship") {
			@Override
			public Property factory() {
				return new Friendship();
			}
		};
	}
}
