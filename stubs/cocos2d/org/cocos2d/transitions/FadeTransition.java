// Stand-in for the old cocos2d-android API (org.cocos2d): a scene change that fades through a colour
// for `duration` seconds before `inScene` becomes active (see Director.replaceScene). Nothing is drawn.
package org.cocos2d.transitions;

import org.cocos2d.nodes.Scene;
import org.cocos2d.types.CCColor3B;

public class FadeTransition extends Scene {
	public final float duration;
	public final Scene inScene;

	protected FadeTransition(float d, Scene s) {
		duration = d;
		inScene = s;
	}

	public static FadeTransition transition(float d, Scene s, CCColor3B c) {
		return new FadeTransition(d, s);
	}
}
