// Stand-in for the old cocos2d-android API (org.cocos2d): an image from assets/. Only its pixel size
// is read (bounds decode); there is no GL upload.
package org.cocos2d.opengl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.cocos2d.types.CCPoint;

public class Texture2D {
	private final int width, height;

	public Texture2D(Context context, String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			throw new RuntimeException("cannot read asset " + path, e);
		}
		width = o.outWidth;
		height = o.outHeight;
	}

	public int pixelsWide() {
		return width;
	}

	public int pixelsHigh() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** The image fills the texture. */
	public float maxS() {
		return 1;
	}

	public float maxT() {
		return 1;
	}

	/** No GL name: nothing is uploaded. */
	public int name() {
		return 0;
	}

	public void loadTexture(GL10 gl) {
	}

	public void drawAtPoint(GL10 gl, CCPoint p) {
	}
}
