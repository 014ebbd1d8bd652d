/*
 * Streams one URL into a file in the app's cache dir on its own thread, and posts every progress
 * step and the final outcome to the main looper, so the views and callbacks are only touched on
 * the UI thread. A caller creates it, calls start(), and may call cancelDownload() from any
 * thread. The run ends by posting onSuccess or onCancel, or onFail with the exception text when an
 * IOException occurs.
 */
package com.talvetro.gc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads url into the app's cache folder, showing the progress in the given bar and text. The
 * callbacks and the progress run on the UI thread.
 */
public abstract class DownloadThread extends Thread {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ProgressBar mProgressBar;
	private final TextView mTextView;
	private final String mUrl;
	private final File mFile;
	/**
	 * Volatile because cancelDownload writes it on another thread while the download loop and the
	 * posted result runnable read it.
	 */
	private volatile boolean mCanceled;

	public DownloadThread(Context context, ProgressBar progressBar, TextView textView, String url) {
		mProgressBar = progressBar;
		mTextView = textView;
		mUrl = url;
		// The name is the text after the last slash, so a url ending in /files/game.apk is saved
		// as game.apk; two urls with the same last segment share one file.
		mFile = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
	}

	public void cancelDownload() {
		mCanceled = true;
	}

	public File getFile() {
		return mFile;
	}

	public void onCancel() {
	}

	protected void onFail(String reason) {
	}

	public void onSuccess() {
	}

	@Override
	public void run() {
		try {
			URLConnection connection = new URL(mUrl).openConnection();
			// This is -1 when the server sends no length, which keeps the percent at 0 below.
			final int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(mFile);
			byte[] buffer = new byte[8192];
			int done = 0;
			// Cancellation is checked before each read, so only the buffer already read is written
			// after cancelDownload.
			for (int n; !mCanceled && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				// Multiplying as a long avoids int overflow past about 21 MB; for example, 4096 of
				// 16384 bytes gives 25.
				final int percent = total > 0 ? (int) (done * 100L / total) : 0;
				mHandler.post(new Runnable() {
					public void run() {
						mProgressBar.setProgress(percent);
						mTextView.setText(percent + "%");
					}
				});
			}
			out.close();
			in.close();
			// This is posted after every progress runnable, so the last percent shows before the
			// callback; mCanceled picks onCancel over onSuccess.
			mHandler.post(new Runnable() {
				public void run() {
					if (mCanceled)
						onCancel();
					else
						onSuccess();
				}
			});
		} catch (final IOException e) {
			mHandler.post(new Runnable() {
				public void run() {
					onFail(e.toString());
				}
			});
		}
	}
}
