// Stand-in for the old cocos2d-android API (org.cocos2d): a text node. It keeps its string and box;
// fonts are not rendered, so texture_ stays null.
package org.cocos2d.nodes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCBlendFunc;

public class Label extends CocosNode {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	protected CCBlendFunc blendFunc_ = new CCBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	protected Texture2D texture_;
	protected String string;

	public static Label label(String text, String font, float size) {
		return new Label(text, 0, 0, TextAlignment.CENTER, font, size);
	}

	public static Label node(String text, float w, float h, TextAlignment a, String font, float size) {
		return new Label(text, w, h, a, font, size);
	}

	protected Label(String text, float w, float h, TextAlignment a, String font, float size) {
		string = text;
		setContentSize(w, h);
		setTransformAnchor(w / 2, h / 2);
	}

	public void setString(String s) {
		string = s;
	}
}
