// Stand-in for the old cocos2d-android API (org.cocos2d): fades the node's opacity to 0.
package org.cocos2d.actions.interval;

public class FadeOut extends FadeTo {
	protected FadeOut(float d) {
		super(d, 0);
	}

	public static FadeOut action(float d) {
		return new FadeOut(d);
	}
}
