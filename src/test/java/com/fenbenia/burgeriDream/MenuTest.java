/*
 * Tests the main menu's option panel and the help pages. The panel test switches music and sound
 * effects by tapping. It checks the MediaPlayer's playing state and, through the SoundPool shadow,
 * whether Back plays the cancel sound. The help test drags between two 480-wide pages and reads
 * rootNode's x, which is 0 on the first page and -480 on the second.
 */
package com.fenbenia.burgeriDream;

import static com.fenbenia.burgeriDream.TestGame.run;
import static com.fenbenia.burgeriDream.TestGame.scene;
import static com.fenbenia.burgeriDream.TestGame.tap;
import static com.fenbenia.burgeriDream.TestGame.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import com.fenbenia.burgeriDream.GameController.SceneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** J3 the option panel's sound switches, J5 help. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void optionPanelSwitchesMusicAndSoundEffectsOffAndOn() {
		MainActivity a = TestGame.start().get();
		run(3);
		MainMenuLayer m = TestGame.layer();
		// SoundMgr's private pool is read by reflection so its shadow can report which sounds were
		// played.
		ShadowSoundPool effects = shadowOf((SoundPool) TestGame.field(SoundMgr.sharedSoundMgr(), "mSoundPool"));
		tap(a, 21, 47);
		assertTrue(m.option_bg.isVisible() && m.bgm_off.isVisible() && m.sound_off.isVisible());
		assertFalse(m.startBtn.isVisible());
		assertTrue(TestGame.music().isPlaying());
		tap(a, 240, 198); // music off
		assertFalse(TestGame.music().isPlaying());
		assertTrue(m.bgm.isVisible() && !m.bgm_off.isVisible());
		tap(a, 240, 198); // music on
		assertTrue(TestGame.music().isPlaying());
		tap(a, 240, 238); // sound effects off
		// Cleared after effects are off, so the check below sees only the Back tap.
		effects.clearPlayed();
		tap(a, 240, 80); // Back
		assertFalse(effects.wasResourcePlayed(R.raw.cancel));
		assertTrue(m.startBtn.isVisible() && !m.option_bg.isVisible() && !m.sound.isVisible());
		tap(a, 21, 47);
		assertTrue(m.sound.isVisible());
		tap(a, 240, 238); // sound effects on
		tap(a, 240, 80);
		// Effects were off for every tap since the clear until the one just before, so a recorded
		// cancel can only come from this Back tap.
		assertTrue(effects.wasResourcePlayed(R.raw.cancel));
	}

	@Test
	public void helpHasTwoPagesThatASwipeTurnsAndBackLeads() {
		MainActivity a = TestGame.start().get();
		run(3);
		tap(a, 248, 46);
		run(2);
		assertEquals(SceneType.HelpSceneType, scene());
		HelpLayer h = TestGame.layer();
		swipe(a, 400, 150);
		assertEquals(-480, h.rootNode.getPositionX(), 0);
		swipe(a, 400, 150); // past the last page: stays
		swipe(a, 240, 300); // too short: snaps back
		assertEquals(-480, h.rootNode.getPositionX(), 0);
		swipe(a, 100, 400);
		assertEquals(0, h.rootNode.getPositionX(), 0);
		tap(a, 400, 20);
		run(2);
		assertEquals(SceneType.MainMenuSceneType, scene());
	}

	/**
	 * A drag at y = 200 in three events, down, a midway move and up, then half a second for the
	 * page to settle; drags of 250 and 300 turn a page and 60 snaps back.
	 */
	private static void swipe(MainActivity a, float from, float to) {
		touch(a, MotionEvent.ACTION_DOWN, from, 200);
		touch(a, MotionEvent.ACTION_MOVE, (from + to) / 2, 200);
		touch(a, MotionEvent.ACTION_UP, to, 200);
		run(0.5);
	}
}
