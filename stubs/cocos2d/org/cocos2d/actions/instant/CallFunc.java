// Stand-in for the old cocos2d-android API (org.cocos2d): calls target's public no-argument method
// of the given name (by reflection) when started.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CocosNode;

public class CallFunc extends InstantAction {
	private Object callee;
	private Method method;

	public static CallFunc action(Object target, String method) {
		CallFunc c = new CallFunc();
		c.callee = target;
		try {
			c.method = target.getClass().getMethod(method);
			c.method.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
		return c;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		try {
			method.invoke(callee);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
