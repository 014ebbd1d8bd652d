// Stand-in for the old cocos2d-android API (org.cocos2d): restarts its inner action forever.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.nodes.CocosNode;

public class RepeatForever extends Action {
	private IntervalAction other;

	public static RepeatForever action(IntervalAction a) {
		RepeatForever r = new RepeatForever();
		r.other = a;
		return r;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	@Override
	public void step(float dt) {
		float left = other.getDuration() - other.getElapsed();
		other.step(dt);
		if (other.isDone()) {
			other.start(target);
			if (dt > left)
				other.step(dt - left);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public RepeatForever copy() {
		return action(other.copy());
	}
}
