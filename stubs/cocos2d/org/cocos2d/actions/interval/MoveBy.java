// Stand-in for the old cocos2d-android API (org.cocos2d): moves the node by an offset from where it
// is when the action starts.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class MoveBy extends MoveTo {
	private final float byX, byY;

	protected MoveBy(float d, float x, float y) {
		super(d, 0, 0);
		byX = x;
		byY = y;
	}

	public static MoveBy action(float d, float x, float y) {
		return new MoveBy(d, x, y);
	}

	@Override
	public void start(CocosNode aTarget) {
		endX = aTarget.getPositionX() + byX;
		endY = aTarget.getPositionY() + byY;
		super.start(aTarget);
	}
}
