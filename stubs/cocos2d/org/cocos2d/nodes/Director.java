// Stand-in for the old cocos2d-android API (org.cocos2d): the singleton that runs the scenes. While
// attached to a view and not paused, a main-looper Handler runs a frame every animation interval:
// it ticks the Scheduler, steps the running scene's actions and ends a transition when its time is
// up. Touches from the view go to the running scene's touch-enabled layers. The design space is
// 480x320 landscape, y up.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.actions.Scheduler;
import org.cocos2d.layers.Layer;
import org.cocos2d.transitions.FadeTransition;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

public class Director {
	private static Director shared;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			frame();
		}
	};
	private Activity activity;
	private View view;
	private boolean paused, landscape = true;
	private double interval = 1 / 60.0;
	private long last;
	private int orientation = 3;
	private Scene running;
	private FadeTransition fading;
	private float fadeLeft;

	public static Director sharedDirector() {
		if (shared == null)
			shared = new Director();
		return shared;
	}

	/** Recorded by the GL view's constructor, so it is known before attachInView. */
	public void setActivity(Activity a) {
		activity = a;
	}

	public Activity getActivity() {
		return activity;
	}

	public void attachInView(View v) {
		view = v;
		if (!paused)
			loop();
	}

	private void loop() {
		handler.removeCallbacks(frame);
		last = SystemClock.uptimeMillis();
		handler.postDelayed(frame, (long) (interval * 1000));
	}

	private void frame() {
		handler.postDelayed(frame, (long) (interval * 1000));
		long now = SystemClock.uptimeMillis();
		float dt = (now - last) / 1000f;
		last = now;
		Scheduler.sharedScheduler().tick(dt);
		if (running != null)
			running.tick(dt);
		if (fading != null && (fadeLeft -= dt) <= 0) {
			fading = null;
			activate(running);
		}
	}

	public void setDisplayFPS(boolean b) {
	}

	public void setAnimationInterval(double i) {
		interval = i;
	}

	public void setLandscape(boolean b) {
		landscape = b;
	}

	public boolean getLandscape() {
		return landscape;
	}

	/** 3 and 4 are the two landscape orientations, 180 degrees apart. */
	public int getDeviceOrientation() {
		return orientation;
	}

	public void setDeviceOrientation(int o) {
		orientation = o;
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(frame);
	}

	public void resume() {
		paused = false;
		if (view != null)
			loop();
	}

	public void end() {
		pause();
		if (running != null)
			running.onExit();
		running = null;
		fading = null;
	}

	public Scene getRunningScene() {
		return running;
	}

	/** 480x320 in landscape (the default), 320x480 after setLandscape(false). */
	public CCSize winSize() {
		return landscape ? CCSize.make(480, 320) : CCSize.make(320, 480);
	}

	public void runWithScene(Scene s) {
		replaceScene(s);
	}

	/** The old scene exits now; a FadeTransition's scene enters now and becomes active when the fade ends. */
	public void replaceScene(Scene s) {
		if (running != null)
			running.onExit();
		fading = null;
		if (s instanceof FadeTransition) {
			fading = (FadeTransition) s;
			fadeLeft = fading.duration;
			s = fading.inScene;
		}
		running = s;
		s.onEnter();
		if (fading == null)
			activate(s);
	}

	private void activate(Scene s) {
		for (CocosNode c : s.getChildren().toArray(new CocosNode[0]))
			if (c instanceof Layer)
				((Layer) c).onSceneActive();
	}

	/** Delivers a view touch to the running scene's touch-enabled layers; none during a transition. */
	public void touch(MotionEvent e) {
		if (running == null || fading != null)
			return;
		for (CocosNode c : running.getChildren().toArray(new CocosNode[0])) {
			if (!(c instanceof Layer) || !c.running || !((Layer) c).isTouchEnabled())
				continue;
			Layer l = (Layer) c;
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				l.ccTouchesBegan(e);
				break;
			case MotionEvent.ACTION_MOVE:
				l.ccTouchesMoved(e);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				l.ccTouchesEnded(e);
				break;
			case MotionEvent.ACTION_CANCEL:
				l.ccTouchesCancelled(e);
				break;
			}
		}
	}

	/** View pixels (y down) to the winSize design space (y up); orientation 4 is turned 180 degrees. */
	public CCPoint convertCoordinate(float x, float y) {
		CCSize s = winSize();
		float w = view == null || view.getWidth() == 0 ? s.width : view.getWidth();
		float h = view == null || view.getHeight() == 0 ? s.height : view.getHeight();
		x = x * s.width / w;
		y = s.height - y * s.height / h;
		return orientation == 4 ? CCPoint.ccp(s.width - x, s.height - y) : CCPoint.ccp(x, y);
	}
}
