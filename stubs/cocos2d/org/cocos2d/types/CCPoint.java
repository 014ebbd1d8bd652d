// Stand-in for the old cocos2d-android API (org.cocos2d): a 2D point with the vector helpers the project calls.
package org.cocos2d.types;

public class CCPoint {
	public float x, y;

	public CCPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CCPoint ccp(float x, float y) {
		return new CCPoint(x, y);
	}

	public static CCPoint make(float x, float y) {
		return new CCPoint(x, y);
	}

	public static CCPoint zero() {
		return new CCPoint(0, 0);
	}

	public static CCPoint ccpAdd(CCPoint a, CCPoint b) {
		return new CCPoint(a.x + b.x, a.y + b.y);
	}

	public static CCPoint ccpSub(CCPoint a, CCPoint b) {
		return new CCPoint(a.x - b.x, a.y - b.y);
	}

	public static CCPoint ccpMult(CCPoint a, float s) {
		return new CCPoint(a.x * s, a.y * s);
	}

	/** Rotates a by the angle of b (complex multiplication). */
	public static CCPoint ccpRotate(CCPoint a, CCPoint b) {
		return new CCPoint(a.x * b.x - a.y * b.y, a.x * b.y + a.y * b.x);
	}

	/** Unit vector for an angle in radians. */
	public static CCPoint ccpForAngle(float a) {
		return new CCPoint((float) Math.cos(a), (float) Math.sin(a));
	}
}
