// Stand-in for the old cocos2d-android API (org.cocos2d): loads textures from assets/ once per path.
package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.Texture2D;

public class TextureManager {
	private static TextureManager shared;
	private final HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();

	public static TextureManager sharedTextureManager() {
		if (shared == null)
			shared = new TextureManager();
		return shared;
	}

	public Texture2D addImage(String path) {
		Texture2D t = textures.get(path);
		if (t == null) {
			t = new Texture2D(Director.sharedDirector().getActivity(), path);
			textures.put(path, t);
		}
		return t;
	}

	/** Nothing to upload again: the stand-in has no GL textures. */
	public void reloadTexture() {
	}

	public void removeAllTextures() {
		textures.clear();
	}
}
