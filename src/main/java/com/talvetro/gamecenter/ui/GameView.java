package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Game;

/**
 * Root of the game tab: the detail page of the game.
 */
final class GameView extends GameDetailView {

	public GameView(Profile profile, Game game) {
		super(profile, game);
	}
}
