package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import java.util.List;

public class PAInAllGames extends Property {

	public List<PAInOneGame> pas;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PAInAllGames.class, "pa_in_all_games") {
			@Override
			public Property factory() {
				return new PAInAllGames();
			}
		};
	}

	public static class PAInOneGame extends Property {
		public List<PlayerAchievement> pasInOneGame;

		public static PropertyClass getPropertyClass() {
			return new PropertyClass(PAInOneGame.class, "pa_in_one_game") {
				@Override
				public Property factory() {
					return new PAInOneGame();
				}
			};
		}
	}
}
