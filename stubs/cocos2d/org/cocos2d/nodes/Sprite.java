// Stand-in for the old cocos2d-android API (org.cocos2d): a node showing a texture. Its display frame
// is its texture; named animations hold lists of frames. Nothing is drawn.
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.Texture2D;

public class Sprite extends CocosNode {
	protected Texture2D texture_;
	protected Map<String, CocosNode.CocosAnimation> animations;

	public Sprite() {
	}

	/** A sprite of a whole image from assets/, its anchor at the centre. */
	public static Sprite sprite(String file) {
		Sprite s = new Sprite();
		Texture2D t = TextureManager.sharedTextureManager().addImage(file);
		s.setTexture(t);
		s.setContentSize(t.pixelsWide(), t.pixelsHigh());
		s.setTransformAnchor(t.pixelsWide() / 2f, t.pixelsHigh() / 2f);
		return s;
	}

	public void setTexture(Texture2D t) {
		texture_ = t;
	}

	public void initAnimationDictionary() {
		animations = new HashMap<String, CocosNode.CocosAnimation>();
	}

	@Override
	public void addAnimation(CocosNode.CocosAnimation a) {
		if (animations == null)
			initAnimationDictionary();
		animations.put(a.name(), a);
	}

	public boolean isFrameDisplayed(Object frame) {
		return texture_ == frame;
	}

	public void setDisplayFrame(Object frame) {
		setTexture((Texture2D) frame);
	}

	@Override
	public void setDisplayFrame(String animationName, int frameIndex) {
		setDisplayFrame(animations.get(animationName).frames().get(frameIndex));
	}

	public Object displayFrame() {
		return texture_;
	}
}
