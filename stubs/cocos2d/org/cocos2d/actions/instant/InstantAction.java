// Stand-in for the old cocos2d-android API (org.cocos2d): an action that does its work in start()
// and is done at once.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.Action;

public abstract class InstantAction extends Action {
	protected InstantAction() {
	}

	@Override
	public void step(float dt) {
	}

	@Override
	public boolean isDone() {
		return true;
	}
}
