// Stand-in for the old cocos2d-android API (org.cocos2d): the 2D corners of a quad (texture coordinates).
package org.cocos2d.types;

public class CCQuad2 {
	public float bl_x, bl_y, br_x, br_y, tl_x, tl_y, tr_x, tr_y;
}
