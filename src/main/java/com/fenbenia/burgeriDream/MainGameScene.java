/*
 * Scene wrapping a single MainGameLayer, added at z-order 1.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class MainGameScene extends Scene
{
	MainGameScene()
	{
		MainGameLayer layer = new MainGameLayer();
		this.addChild(layer, 1);
	}
}
