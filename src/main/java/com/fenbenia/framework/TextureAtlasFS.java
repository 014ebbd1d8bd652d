/*
 * A texture atlas built on a frame's texture, with the capacity passed unchanged to the base
 * atlas.
 */
package com.fenbenia.framework;

import org.cocos2d.opengl.TextureAtlas;

public class TextureAtlasFS extends TextureAtlas {
	public  TextureAtlasFS(FrameStruct frm, int capacity) {
		super(frm._texture,capacity);
	}
}
