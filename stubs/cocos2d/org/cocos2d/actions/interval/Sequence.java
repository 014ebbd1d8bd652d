// Stand-in for the old cocos2d-android API (org.cocos2d): runs its actions one after the other. Each
// member starts when the time reaches it, so instant members fire exactly once even when one big
// step crosses several members.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.Action;
import org.cocos2d.nodes.CocosNode;

public class Sequence extends IntervalAction {
	private Action[] actions;
	private int index;
	private float begin;

	protected Sequence(Action[] a) {
		super(0);
		actions = a;
		for (Action x : a)
			duration += length(x);
	}

	public static Sequence actions(Action... a) {
		return new Sequence(a);
	}

	private static float length(Action a) {
		return a instanceof IntervalAction ? ((IntervalAction) a).duration : 0;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		index = -1;
		begin = 0;
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		while (index < actions.length) {
			if (index >= 0) {
				Action a = actions[index];
				float d = length(a);
				if (time < begin + d) {
					((IntervalAction) a).update((time - begin) / d);
					return;
				}
				if (d > 0)
					((IntervalAction) a).update(1);
				begin += d;
			}
			if (++index < actions.length)
				actions[index].start(target);
		}
	}

	@Override
	public Sequence copy() {
		Action[] a = new Action[actions.length];
		for (int i = 0; i < a.length; i++)
			a[i] = actions[i].copy();
		return new Sequence(a);
	}
}
