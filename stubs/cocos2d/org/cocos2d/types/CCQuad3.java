// Stand-in for the old cocos2d-android API (org.cocos2d): the 3D corners of a quad (vertices).
package org.cocos2d.types;

public class CCQuad3 {
	public float bl_x, bl_y, bl_z, br_x, br_y, br_z, tl_x, tl_y, tl_z, tr_x, tr_y, tr_z;
}
