// Stand-in for the old cocos2d-android API (org.cocos2d): the base of all actions. A node runs an
// action by start(node), then step(dt) each frame until isDone().
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CocosNode;

public abstract class Action implements Cloneable {
	protected CocosNode target;

	public void start(CocosNode aTarget) {
		target = aTarget;
	}

	public abstract void step(float dt);

	public abstract boolean isDone();

	/** A fresh, not yet started action with the same settings. */
	public Action copy() {
		try {
			return (Action) clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
