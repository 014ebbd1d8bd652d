package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

/**
 * Opens the view a message links to: "player/<id>" a player's profile, "challenges" the
 * challenges of the current game. A message without a link opens nothing and succeeds.
 */
final class PopupNavigator {

	interface NavigateListener {
		void onSuccess();

		void onFail();
	}

	static void navigate(final Profile profile, String link, final NavigateListener l) {
		final String[] parts = (null == link ? "" : link).split("/");
		if ("player".equals(parts[0]) && parts.length > 1) {
			Player.getPlayer(parts[1], new Player.GetPlayerCallback() {
				public void onSuccess(Player player) {
					new ProfileView(profile, player).bringSelfToFront();
					l.onSuccess();
				}

				public void onFail(String reason) {
					l.onFail();
				}
			});
		} else if ("challenges".equals(parts[0])) {
			new ChallengeView(profile, DGCInternal.getInstance().getCurrentGame()).bringSelfToFront();
			l.onSuccess();
		} else if (0 == parts[0].length()) {
			l.onSuccess();
		} else {
			l.onFail();
		}
	}
}
