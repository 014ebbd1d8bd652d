/*
 * Scene holding one MainMenuLayer at z-order 1 for the main menu.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class MainMenuScene extends Scene {
	MainMenuScene() {
		super();
		
		MainMenuLayer menulayer = new MainMenuLayer();
		this.addChild(menulayer, 1);
	}
}
