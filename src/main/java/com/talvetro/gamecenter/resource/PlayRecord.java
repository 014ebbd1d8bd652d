package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class PlayRecord extends Property {

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PlayRecord.class, "play_record") {
			@Override
			public Property factory() {
				return new PlayRecord();
			}
		};
	}

	public static class PlayRecords extends Property {
		public static PropertyClass getPropertyClass() {
			return new PropertyClass(PlayRecords.class, "play_records") {
				@Override
				public Property factory() {
					return new PlayRecords();
				}
			};
		}
	}
}
