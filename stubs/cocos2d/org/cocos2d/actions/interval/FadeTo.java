// Stand-in for the old cocos2d-android API (org.cocos2d): fades the node's opacity to a value; the
// byte is read unsigned, so (byte) 255 is fully opaque.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class FadeTo extends IntervalAction {
	private final int to;
	private int from;

	protected FadeTo(float d, int opacity) {
		super(d);
		to = opacity;
	}

	public static FadeTo action(float d, byte opacity) {
		return new FadeTo(d, opacity & 0xFF);
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		from = target.getOpacity();
	}

	@Override
	public void update(float t) {
		target.setOpacity((int) (from + (to - from) * t));
	}
}
