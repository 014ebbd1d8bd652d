// Stand-in for the old cocos2d-android API (org.cocos2d): the frame scheduler. The Director ticks it
// every frame; each timer calls its target's public method `selector(float dt)` by reflection.
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Scheduler {
	private static Scheduler shared;
	private final ArrayList<Timer> timers = new ArrayList<Timer>();

	public static Scheduler sharedScheduler() {
		if (shared == null)
			shared = new Scheduler();
		return shared;
	}

	public void schedule(Timer t) {
		if (!timers.contains(t))
			timers.add(t);
	}

	public void unschedule(Timer t) {
		timers.remove(t);
	}

	public void tick(float dt) {
		for (Timer t : timers.toArray(new Timer[0]))
			if (timers.contains(t))
				t.fire(dt);
	}

	/** Calls target.selector(float) every interval seconds (every tick when 0), with the time elapsed. */
	public static class Timer {
		private final Object target;
		private final Method method;
		private final float interval;
		private float elapsed;

		public Timer(Object target, String selector, float interval) {
			this.target = target;
			this.interval = interval;
			try {
				method = target.getClass().getMethod(selector, float.class);
				method.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(e);
			}
		}

		void fire(float dt) {
			elapsed += dt;
			if (elapsed < interval)
				return;
			float t = elapsed;
			elapsed = 0;
			try {
				method.invoke(target, t);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
