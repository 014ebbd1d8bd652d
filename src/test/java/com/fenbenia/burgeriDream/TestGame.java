package com.fenbenia.burgeriDream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs MainActivity in Robolectric as the phone does (create, start, resume, visible), lets game
 * time pass and taps the game's view at points of its 480x320 design space, for the tests and the
 * launcher.
 */
public class TestGame {

	public static ActivityController<MainActivity> start() {
		// Robolectric's MediaPlayer plays what it is told; the music lasts 10 minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Lets the given seconds of game time pass on the main looper. */
	public static void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Touches down and up at a point of the design space (y up), then lets the button effect end. */
	public static void tap(MainActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		run(1);
	}

	public static void touch(MainActivity activity, int action, float x, float y) {
		View view = glView(activity.getWindow().getDecorView());
		float w = view.getWidth() == 0 ? 480 : view.getWidth();
		float h = view.getHeight() == 0 ? 320 : view.getHeight();
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * w / 480, (320 - y) * h / 320, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	static View glView(View v) {
		if (v instanceof CCGLSurfaceView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = glView(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
