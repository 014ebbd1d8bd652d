/*
 * Scene that holds a single GameOverLayer at z-order 1.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class GameOverScene extends Scene {

	GameOverScene() {

		GameOverLayer layer = new GameOverLayer();
		addChild(layer, 1);
	}
}
