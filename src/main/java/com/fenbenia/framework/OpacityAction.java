package com.fenbenia.framework;

import org.cocos2d.actions.instant.InstantAction;
import org.cocos2d.nodes.CocosNode;

/** Sets the opacity of the node.
 */
public class OpacityAction extends InstantAction {
	/** create Opacity action */
	public static OpacityAction action(int opacity) { return new OpacityAction(opacity); }
	
	/** initializes the action with opacity */
	protected OpacityAction(int opacity)
	{
		_opacity = opacity;
	}
	
	//
	// Overrides
	//
	@Override
	public void start( CocosNode aTarget )
	{
		// The base start sets the target first; the opacity call below depends on it.
		super.start(aTarget);
		this.target.setOpacity(_opacity);
	}
	
	@Override
	public OpacityAction copy()
	{
		// Each run gets a fresh instance carrying the same opacity.
		return new OpacityAction(_opacity);
	}
	
	private int _opacity;
}
