// Stand-in for the old cocos2d-android API (org.cocos2d): a width and a height.
package org.cocos2d.types;

public class CCSize {
	public float width, height;

	public static CCSize make(float w, float h) {
		CCSize s = new CCSize();
		s.width = w;
		s.height = h;
		return s;
	}
}
