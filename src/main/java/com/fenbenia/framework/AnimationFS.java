/*
 * A cocos2d Animation that can also take FrameStruct objects, which are appended straight to the
 * inherited frame list.
 */
package com.fenbenia.framework;

import org.cocos2d.nodes.Animation;

public class AnimationFS extends Animation {

	public AnimationFS(String n,float d)
	{
		super(n, d);
	}
	
	public void addFrame(FrameStruct frameStruct)
	{
			frames.add(frameStruct);
	}
}
