/*
 * Scene holding a single GoodEndLayer, which builds the whole good-ending screen.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class GoodEndScene extends Scene
{
	GoodEndScene()
	{
		GoodEndLayer EndLayer = new GoodEndLayer();
		this.addChild(EndLayer, 1);
	}
}
