// Stand-in for the old cocos2d-android API (org.cocos2d): a texture with a resizable array of quads
// (texture coordinates and vertices), one per index. Nothing is drawn.
package org.cocos2d.opengl;

import java.util.Arrays;

import org.cocos2d.types.CCQuad2;
import org.cocos2d.types.CCQuad3;

public class TextureAtlas {
	private final Texture2D texture;
	private float[][] texCoords, vertices;

	public TextureAtlas(Texture2D tex, int capacity) {
		texture = tex;
		texCoords = new float[capacity][];
		vertices = new float[capacity][];
	}

	public Texture2D getTexture() {
		return texture;
	}

	public int getCapacity() {
		return texCoords.length;
	}

	public void resizeCapacity(int n) {
		texCoords = Arrays.copyOf(texCoords, n);
		vertices = Arrays.copyOf(vertices, n);
	}

	public void updateQuad(CCQuad2 t, CCQuad3 v, int index) {
		texCoords[index] = new float[] { t.bl_x, t.bl_y, t.br_x, t.br_y, t.tl_x, t.tl_y, t.tr_x, t.tr_y };
		vertices[index] = new float[] { v.bl_x, v.bl_y, v.bl_z, v.br_x, v.br_y, v.br_z, v.tl_x, v.tl_y, v.tl_z, v.tr_x, v.tr_y, v.tr_z };
	}
}
