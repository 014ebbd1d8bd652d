/*
 * Scene wrapping LoadDefaultLayer; it stops the loading animation once the layer is built.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class LoadDefaultScene extends Scene
{
	LoadDefaultScene()
	{
		LoadDefaultLayer layer = new LoadDefaultLayer();
		this.addChild(layer, 1);

		GameController.sharedGameController().stopLoadingAnimation();
	}
}
