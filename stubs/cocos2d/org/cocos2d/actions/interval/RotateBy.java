// Stand-in for the old cocos2d-android API (org.cocos2d): turns the node clockwise by an angle in
// degrees, from its angle at start (no wrapping).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class RotateBy extends IntervalAction {
	private final float angle;
	private float startAngle;

	protected RotateBy(float d, float a) {
		super(d);
		angle = a;
	}

	public static RotateBy action(float d, float a) {
		return new RotateBy(d, a);
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startAngle = target.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
