// Stand-in for the old cocos2d-android API (org.cocos2d): moves the node to an absolute position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class MoveTo extends IntervalAction {
	protected float endX, endY, startX, startY, dx, dy;

	protected MoveTo(float d, float x, float y) {
		super(d);
		endX = x;
		endY = y;
	}

	public static MoveTo action(float d, float x, float y) {
		return new MoveTo(d, x, y);
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startX = target.getPositionX();
		startY = target.getPositionY();
		dx = endX - startX;
		dy = endY - startY;
	}

	@Override
	public void update(float t) {
		target.setPosition(startX + dx * t, startY + dy * t);
	}
}
