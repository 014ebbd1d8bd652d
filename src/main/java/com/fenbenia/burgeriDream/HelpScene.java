/*
 * Scene holding a single HelpLayer, which draws the swipeable help pages.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class HelpScene extends Scene
{
	HelpScene()
	{
		HelpLayer layer = new HelpLayer();
		this.addChild(layer, 1);
	}
}
