// Stand-in for the old cocos2d-android API (org.cocos2d): an RGBA colour, 0..255 per channel.
package org.cocos2d.types;

public class CCColor4B {
	public int r, g, b, a;

	public byte[] ccColor4B() {
		return new byte[] { (byte) r, (byte) g, (byte) b, (byte) a };
	}
}
