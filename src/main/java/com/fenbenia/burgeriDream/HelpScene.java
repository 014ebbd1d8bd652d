package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

/**
 * Scene holding a single HelpLayer at z order 1.
 */
public class HelpScene extends Scene
{
	HelpScene()
	{
		HelpLayer EndLayer = new HelpLayer();
		this.addChild(EndLayer, 1);
	}
}
