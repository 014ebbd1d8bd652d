// Stand-in for the old cocos2d-android API (org.cocos2d): an action that lasts `duration` seconds and
// applies update(t) with t going from 0 to 1.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.Action;
import org.cocos2d.nodes.CocosNode;

public abstract class IntervalAction extends Action {
	protected float duration;
	protected float elapsed;

	protected IntervalAction(float d) {
		duration = d;
	}

	public float getDuration() {
		return duration;
	}

	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
	}

	@Override
	public void step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	public abstract void update(float t);

	@Override
	public IntervalAction copy() {
		return (IntervalAction) super.copy();
	}
}
