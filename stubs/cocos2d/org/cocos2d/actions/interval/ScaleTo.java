// Stand-in for the old cocos2d-android API (org.cocos2d): scales the node to a uniform scale.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class ScaleTo extends IntervalAction {
	private final float end;
	private float startX, startY;

	protected ScaleTo(float d, float s) {
		super(d);
		end = s;
	}

	public static ScaleTo action(float d, float s) {
		return new ScaleTo(d, s);
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startX = target.getScaleX();
		startY = target.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScaleX(startX + (end - startX) * t);
		target.setScaleY(startY + (end - startY) * t);
	}
}
