/*
 * An instant cocos2d action that sets its target's uniform scale when it starts. The scale is an
 * int, so only whole factors such as 2 are possible, and copy keeps the same factor.
 */
package com.fenbenia.framework;

import org.cocos2d.actions.instant.InstantAction;
import org.cocos2d.nodes.CocosNode;

public class ScaleAction extends InstantAction
{
	private int _scale;
	
	public static ScaleAction action(int scale)
	{
		return new ScaleAction(scale);
	}
	
	protected ScaleAction(int scale)
	{
		_scale = scale;
	}
	
	@Override
	public void start(CocosNode target)
	{
		super.start(target);
		this.target.setScale(_scale);
	}
	
	@Override
	public ScaleAction copy()
	{
		return new ScaleAction(_scale);
	}
}
