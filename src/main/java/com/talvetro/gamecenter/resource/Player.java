package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.Date;

public class Player extends Property {

	public String id;
	public String nickname;
	public String avatarUrl;
	public String message;
	public int points;
	public int currLevelPoints;
	public int nextLevelPoints;
	public int level;
	public int gender;
	public Date birthday;
	public boolean isSinaBinded;
	public boolean isFriend;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Player.class, "player") {
			@Override
			public Property factory() {
				return new Player();
			}
		};
	}

	public static class FriendsOrFollowers extends Property {

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(FriendsOrFollowers.class, "friends_or_followers") {
				@Override
				public Property factory() {
					return new FriendsOrFollowers();
				}
			};
		}
	}
}
