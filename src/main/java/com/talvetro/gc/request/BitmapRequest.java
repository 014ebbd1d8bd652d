package com.talvetro.gc.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images by URL into views, keeping each loaded bitmap in a pool keyed by its URL. The
 * placeholder already in the view stays until the image arrives; a view that has since been given
 * another URL keeps that one.
 */
public class BitmapRequest {

	private static final HashMap<String, Bitmap> sPool = new HashMap<String, Bitmap>();

	public static void fillImageView(final String url, final ImageView view) {
		view.setTag(url);
		if (url == null)
			return;
		Bitmap cached = sPool.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					byte[] bytes = DataRequest.read(new URL(url).openStream());
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (IOException e) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (bitmap == null)
							return;
						sPool.put(url, bitmap);
						if (url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	public static void removeBitmapFromPool(String url) {
		sPool.remove(url);
	}
}
