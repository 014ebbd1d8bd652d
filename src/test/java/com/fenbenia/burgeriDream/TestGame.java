package com.fenbenia.burgeriDream;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenbenia.burgeriDream.GameController.SceneType;
import com.fenbenia.framework.LabelAtlasFS;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Label;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs MainActivity in Robolectric as the phone does (create, start, resume, visible), lets game
 * time pass, taps the game's view at points of its 480x320 design space and types keys, for the
 * tests and the launcher.
 */
public class TestGame {

	/** The static singletons a new process of the app starts without. */
	private static final String[][] SINGLETONS = { { "org.cocos2d.nodes.Director", "shared" },
			{ "org.cocos2d.actions.Scheduler", "shared" }, { "org.cocos2d.nodes.TextureManager", "shared" },
			{ "com.fenbenia.burgeriDream.GameController", "_sharedGameController" },
			{ "com.fenbenia.burgeriDream.MainGameLogic", "sharedLogic" },
			{ "com.fenbenia.burgeriDream.RankingLogic", "sharedRankingLogic" },
			{ "com.fenbenia.burgeriDream.SoundMgr", "_sharedSoundMgr" },
			{ "com.fenbenia.framework.AccelerometerManager", "sensorManager" },
			{ "com.fenbenia.framework.AccelerometerManager", "running" } };

	/** Ingredient button (x, y) for each burger code 1..8 (8 is the top bun). */
	static final float[][] ITEM = { null, { 183, 85 }, { 302, 85 }, { 421, 85 }, { 421, 29 }, { 302, 29 },
			{ 64, 29 }, { 183, 29 }, { 64, 85 } };

	/** Starts the app as a new process: what an earlier run in this JVM left in static fields is dropped. */
	public static ActivityController<MainActivity> start() {
		try {
			for (String[] s : SINGLETONS) {
				Field f = Class.forName(s[0]).getDeclaredField(s[1]);
				f.setAccessible(true);
				if (f.getType() == Director.class && f.get(null) != null)
					((Director) f.get(null)).pause();
				f.set(null, f.getType() == boolean.class ? (Object) false : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Robolectric's MediaPlayer plays what it is told; the music lasts 10 minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Closes the app as the phone does and starts it again, past the splash; the preferences stay. */
	public static MainActivity relaunch(ActivityController<MainActivity> app) {
		app.pause().stop().destroy();
		MainActivity activity = start().get();
		run(3);
		return activity;
	}

	/** Lets the given seconds of game time pass on the main looper. */
	public static void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Touches down and up at a point of the design space (y up), then lets the button effect end. */
	public static void tap(MainActivity activity, float x, float y) {
		press(activity, x, y);
		run(1);
	}

	/** Touches down and up at a point, then lets one frame pass. */
	static void press(MainActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		run(0.02);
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

	/** Types the text and then Enter, key by key, into the view that has the focus. */
	static void type(MainActivity activity, String text) {
		for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			activity.dispatchKeyEvent(e);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	static SceneType scene() {
		return GameController.sharedGameController().curSceneType;
	}

	/** The running scene's layer. */
	@SuppressWarnings("unchecked")
	static <T> T layer() {
		return (T) Director.sharedDirector().getRunningScene().getChildren().get(0);
	}

	static String text(Label label) {
		return (String) field(label, "string");
	}

	/** From the main menu: Start, OK on the opening, Start on the tips, until the first order shows. */
	static MainGameLayer startDay(MainActivity activity) {
		tap(activity, 248, 140);
		run(2);
		tap(activity, 240, 85);
		run(1.5);
		tap(activity, 240, 128);
		run(5);
		return layer();
	}

	/** Taps the fillings the bubble shows, bottom to top, then the top bun, then the touch box. */
	static void serve(MainActivity activity) {
		MainGameLayer game = layer();
		for (int i = 1; i <= game.layer + 1; i++) {
			int code = i > game.layer ? 8 : game.BurgerRecord[i];
			press(activity, ITEM[code][0], ITEM[code][1]);
		}
		press(activity, 225, 156);
	}

	/** The strings of the layer's number labels, in drawing order. */
	static List<String> labels(CocosNode layer) {
		List<String> l = new ArrayList<String>();
		for (CocosNode n : layer.getChildren())
			if (n instanceof LabelAtlasFS)
				l.add(((LabelAtlasFS) n).getString());
		return l;
	}

	/** The music player that SoundMgr is using now. */
	static MediaPlayer music() {
		return (MediaPlayer) field(SoundMgr.sharedSoundMgr(), "mediaPlayer");
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
