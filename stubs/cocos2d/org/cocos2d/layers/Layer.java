// Stand-in for the old cocos2d-android API (org.cocos2d): a node that can receive the view's touches
// (see Director.touch) and hears when its scene becomes active.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CocosNode;

public class Layer extends CocosNode {
	private boolean touchEnabled;

	public void setIsTouchEnabled(boolean b) {
		touchEnabled = b;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public boolean ccTouchesBegan(MotionEvent e) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent e) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent e) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent e) {
		return false;
	}

	/** Called when the scene holding this layer has entered and its transition is over. */
	public void onSceneActive() {
	}
}
