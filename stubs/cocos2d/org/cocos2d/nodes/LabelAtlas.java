// Stand-in for the old cocos2d-android API (org.cocos2d): a text node whose glyphs are cells of a
// texture, one quad per character in a TextureAtlas. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.opengl.TextureAtlas;
import org.cocos2d.types.CCBlendFunc;

public class LabelAtlas extends CocosNode {
	protected int itemWidth, itemHeight, itemsPerColumn, itemsPerRow;
	protected float texStepX, texStepY;
	protected boolean opacityModifyRGB_;
	protected CCBlendFunc blendFunc_;
	protected TextureAtlas textureAtlas_;
	protected String string;
	protected char mapStartChar;

	protected LabelAtlas() {
	}

	public void setString(String s) {
		if (s.length() > textureAtlas_.getCapacity())
			textureAtlas_.resizeCapacity(s.length());
		string = s;
		updateAtlasValues();
	}

	/** Base layout: one cell per character, left to right. */
	public void updateAtlasValues() {
		setContentSize(string.length() * itemWidth, itemHeight);
	}
}
