// Stand-in for the old cocos2d-android API (org.cocos2d): waits for a time.
package org.cocos2d.actions.interval;

public class DelayTime extends IntervalAction {
	protected DelayTime(float d) {
		super(d);
	}

	public static DelayTime action(float d) {
		return new DelayTime(d);
	}

	@Override
	public void update(float t) {
	}
}
