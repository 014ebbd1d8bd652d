/*
 * Lifecycle tests of the game in Robolectric: resuming a saved day after quitting, the back-key
 * dialog and its Quit, tilt turning the screen, and backgrounding stopping music and game time.
 * Each test starts the activity through TestGame and advances game time with run, which idles the
 * main looper. It taps at points in the 480x320 design space and restarts the app with relaunch,
 * which keeps the preferences. Quit ends the process with System.exit, so quit installs a security
 * manager that turns the exit into an exception and removes it in finally.
 */
package com.fenbenia.burgeriDream;

import static com.fenbenia.burgeriDream.TestGame.press;
import static com.fenbenia.burgeriDream.TestGame.run;
import static com.fenbenia.burgeriDream.TestGame.scene;
import static com.fenbenia.burgeriDream.TestGame.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.fenbenia.burgeriDream.GameController.SceneType;

import java.security.Permission;
import java.util.Arrays;

import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** J13 resume a save, J14 the back key, J16 tilt, J17 background and foreground. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void aDayQuitFromThePauseResumesAtTheNextLaunch() {
		ActivityController<MainActivity> app = TestGame.start();
		MainActivity a = app.get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		TestGame.serve(a);
		// 3 s for the next order to appear, then 10 s of that order's patience, which the save
		// must keep.
		run(3 + 10);
		int record = g.record, layer = g.layer;
		// Fillings sit at BurgerRecord indices 1..layer, so this copies exactly the order shown to
		// compare after relaunch.
		int[] order = Arrays.copyOfRange(g.BurgerRecord, 1, layer + 1);
		press(a, 58, 159);
		// Read after the pause has stopped the clock, so after relaunch the restored clock must
		// match exactly.
		float day = g.clock_pin.getRotation();
		tap(a, 333, 125);
		tap(a, 170, 125); // Yes
		run(2);
		assertEquals(SceneType.MainMenuSceneType, scene());
		a = TestGame.relaunch(app);
		assertEquals(SceneType.MainGameSceneType, scene());
		g = TestGame.layer();
		// Day 1 with the remembered score shows the save was loaded rather than a new game
		// started.
		assertEquals(Arrays.asList("1", "" + record), Arrays.asList(g.LblDay.getString(), g.LblScore.getString()));
		assertArrayEquals(order, Arrays.copyOfRange(g.BurgerRecord, 1, layer + 1));
		assertEquals(day, g.clock_pin.getRotation(), 0);
		// The restored day opens paused with ingredient input disabled until Continue.
		assertTrue(g.Play_pause_BG.isVisible() && !g.item02.isEnable());
		tap(a, 153, 125); // Continue
		assertTrue(g.clock_pin.getRotation() > day);
		TestGame.serve(a); // 10 s into the order: 4 hearts
		// Price is layers times hearts plus 5, so 3 layers at 4 hearts adds 3*4+5 = 17.
		assertEquals(record + layer * 4 + 5, g.record);
	}

	@Test
	public void backKeyAsksAndQuitSavesOnlyADayBeingPlayed() {
		MainActivity a = TestGame.start().get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		SharedPreferences prefs = a.getSharedPreferences("PREF_GJ", 0);
		backKey(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Cancel: play goes on
		// run(0) processes only what is due now, so the clock reading below is taken before any
		// game time passes.
		run(0);
		float day = g.clock_pin.getRotation();
		run(1);
		assertTrue(g.clock_pin.getRotation() > day && TestGame.music().isPlaying());
		quit(a);
		// The default of false means a missing key also fails, so the save must really have been
		// written.
		assertTrue(prefs.getBoolean("HaveSave", false));
		tap(a, 58, 159);
		tap(a, 333, 125);
		tap(a, 170, 125); // Yes: to the menu, with a save
		run(2);
		quit(a);
		// The default of true here means only an explicit false passes, proving Quit from the menu
		// cleared the save.
		assertFalse(prefs.getBoolean("HaveSave", true));
	}

	@Test
	public void quittingBetweenTwoCustomersResumesWithTheNextOrder() {
		ActivityController<MainActivity> app = TestGame.start();
		MainActivity a = app.get();
		run(3);
		TestGame.startDay(a);
		TestGame.serve(a);
		run(1); // the served customer is gone, the next order not yet shown
		quit(a);
		a = TestGame.relaunch(app);
		MainGameLayer g = TestGame.layer();
		tap(a, 153, 125); // Continue
		int record = g.record;
		TestGame.serve(a);
		// The new order is served at full hearts, so it earns layers*5 + 5; 4 layers give 25.
		assertEquals(record + g.layer * 5 + 5, g.record);
	}

	/**
	 * Sends a full back press, down then up, and returns the dialog it opened after checking that
	 * it shows and carries the BackButton_Popup text.
	 */
	private static AlertDialog backKey(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.BackButton_Popup), shadowOf(d).getMessage());
		return d;
	}

	/** Back key, then Quit, whose System.exit is stopped here. */
	private static void quit(MainActivity a) {
		AlertDialog d = backKey(a);
		// Makes System.exit throw instead of ending the JVM; the empty checkPermission lets every
		// other check pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets an exit posted to the looper run; reaching fail means Quit never called exit.
			run(0);
			fail("Quit did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Cleared in finally so the exit trap never outlives this call, whether or not the
			// exit happened.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void tiltingThePhoneOverTurnsTheScreenAround() {
		ActivityController<MainActivity> app = TestGame.start();
		MainActivity a = app.get();
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		app.pause().resume(); // it listens from onResume on, now that there is a sensor
		run(3);
		// With gravity on z, x = -5 gives orientation 4, 2 leaves it at 4, and 5 gives 3, so only
		// a large tilt changes it.
		tilt(sensors, accelerometer, -5);
		assertEquals(4, Director.sharedDirector().getDeviceOrientation());
		// The point is Start's (248,140) mirrored through the centre: 480-248 = 232, 320-140 =
		// 180.
		tap(a, 480 - 248, 320 - 140); // Start, seen upside down
		run(2);
		assertEquals(SceneType.MainGameSceneType, scene());
		tilt(sensors, accelerometer, 2);
		assertEquals(4, Director.sharedDirector().getDeviceOrientation());
		tilt(sensors, accelerometer, 5);
		assertEquals(3, Director.sharedDirector().getDeviceOrientation());
	}

	/**
	 * Sends one accelerometer event to every registered listener, with the given x, 0 on y and 9.8
	 * on z.
	 */
	private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
	}

	@Test
	public void theBackgroundStopsMusicAndTimeAndTheForegroundRestartsThem() {
		ActivityController<MainActivity> app = TestGame.start();
		MainActivity a = app.get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		// Read after pause, so the 10 s that follow must leave it unchanged.
		app.pause();
		float day = g.clock_pin.getRotation();
		assertFalse(TestGame.music().isPlaying());
		run(10);
		assertEquals(day, g.clock_pin.getRotation(), 0);
		app.resume();
		assertTrue(TestGame.music().isPlaying());
		run(10);
		// The clock turns 1.8 degrees a second, so 10 s move it 18; a full 360 takes the 200 s
		// day.
		assertEquals(day + 18, g.clock_pin.getRotation(), 0.1);
	}
}
