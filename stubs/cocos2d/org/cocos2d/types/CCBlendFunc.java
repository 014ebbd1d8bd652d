// Stand-in for the old cocos2d-android API (org.cocos2d): a GL source/destination blend pair.
package org.cocos2d.types;

public class CCBlendFunc {
	public int src, dst;

	public CCBlendFunc(int src, int dst) {
		this.src = src;
		this.dst = dst;
	}
}
