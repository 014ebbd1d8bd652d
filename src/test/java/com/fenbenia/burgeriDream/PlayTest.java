/*
 * Tests one day of play: the opening and tips screens, serving an order, the price rule, wrong
 * serves, lost patience, and the pause menu. A serve earns layers times remaining hearts plus a
 * combo bonus. Hearts drop with waiting time, so the tests advance time with run to reach a chosen
 * heart count: 10 s leaves 4, 15 s leaves 3, 22 s leaves 2, and at 35 s the customer leaves.
 * TestGame.serve presses the ordered fillings from BurgerRecord, then code 8 (the top bun), then
 * the box at (225,156).
 */
package com.fenbenia.burgeriDream;

import static com.fenbenia.burgeriDream.TestGame.ITEM;
import static com.fenbenia.burgeriDream.TestGame.press;
import static com.fenbenia.burgeriDream.TestGame.run;
import static com.fenbenia.burgeriDream.TestGame.scene;
import static com.fenbenia.burgeriDream.TestGame.serve;
import static com.fenbenia.burgeriDream.TestGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbenia.burgeriDream.GameController.SceneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 start a game, J7 play a day (§1.3 rules), J8 pause. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@Test
	public void startOpensTheFirstDayAndAServedBurgerScores() {
		MainActivity a = TestGame.start().get();
		run(3);
		tap(a, 248, 140);
		run(2);
		assertEquals(SceneType.MainGameSceneType, scene());
		MainGameLayer g = TestGame.layer();
		assertTrue(g.opening_Bg.isVisible());
		tap(a, 240, 85);
		run(1.5);
		assertEquals(240, g.tipsBtn.getPositionX(), 0);
		assertEquals(";1000", g.LblGoal.getString());
		tap(a, 240, 128);
		run(5);
		assertTrue(g.clock_pin.getRotation() > 0 && g.bubble.isVisible() && g.Heart[0].isVisible());
		assertEquals(268, g.firstcust.getPositionX(), 5);
		assertEquals(396, g.secondcust.getPositionX(), 3);
		assertEquals(496, g.thirdcust.getPositionX(), 3);
		// An order has 2 to 6 fillings, and the entry after the last one is 8, the top bun.
		assertTrue(g.layer >= 2 && g.layer <= 6 && g.BurgerRecord[g.layer + 1] == 8);
		int layers = g.layer;
		serve(a);
		assertTrue(g.Perform_1_correct.isVisible());
		// First serve at full hearts: 3 layers give 3*5 + 5 = 20.
		assertEquals(layers * 5 + 5, g.record);
		assertEquals("" + g.record, g.LblScore.getString());
	}

	@Test
	public void priceIsLayersTimesHeartsPlusTheCombo() {
		MainActivity a = TestGame.start().get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		int score = g.layer * 5 + 5;
		serve(a);
		run(3);
		run(15); // 3 hearts left: still happy, the combo goes on
		// The second happy serve in a row carries a bonus of 10, so 4 layers at 3 hearts add 4*3 +
		// 10 = 22.
		score += g.layer * 3 + 10;
		serve(a);
		assertEquals(score, g.record);
		assertEquals(2, g.combo_times);
		run(3 + 22); // 2 hearts left: angry, the combo starts again
		score += g.layer * 2 + 5;
		serve(a);
		assertEquals(score, g.record);
		assertEquals(0, g.combo_times);
		// Max_Combo keeps the best run of 2 even though combo_times has reset.
		assertEquals(2, g.Max_Combo);
	}

	@Test
	public void aWrongBurgerOrALostPatienceEarnsNothing() {
		MainActivity a = TestGame.start().get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		// n % 7 + 1 maps each filling code 1..7 to a different one (1 to 2, 6 to 7, 7 to 1), so
		// this press is always wrong.
		int wrong = g.BurgerRecord[1] % 7 + 1;
		press(a, ITEM[wrong][0], ITEM[wrong][1]);
		assertTrue(g.Perform_2_wrong.isVisible());
		// After a wrong serve, ingredient input stays disabled until the next order shows 3 s
		// later.
		assertFalse(g.item02.isEnable());
		run(3);
		assertTrue(g.bubble.isVisible() && !g.Perform_2_wrong.isVisible());
		press(a, 225, 156); // served without the top bun
		assertTrue(g.Perform_2_wrong.isVisible());
		run(3 + 22);
		// 3 s for the next order, then 22 s of waiting leave two hearts, so Heart[1] shows and
		// Heart[2] does not.
		assertFalse(g.Heart[2].isVisible());
		assertTrue(g.Heart[1].isVisible());
		run(13.5); // at 35 s the last heart goes and the customer leaves
		assertFalse(g.Heart_bg[0].isVisible());
		run(4);
		assertTrue(g.bubble.isVisible() && g.Heart[0].isVisible());
		// No serve succeeded, so the score stays 0 through both customers.
		assertEquals(0, g.record);
	}

	@Test
	public void pauseStopsBothClocksAndContinueGoesOnFromThere() {
		MainActivity a = TestGame.start().get();
		run(3);
		MainGameLayer g = TestGame.startDay(a);
		run(20);
		press(a, 58, 159);
		// Both clocks are read at the pause: the day's clock_pin and clock_pin_HT, whose rotation
		// the test uses as seconds of patience used.
		float day = g.clock_pin.getRotation(), patience = g.clock_pin_HT.getRotation();
		run(30);
		assertTrue(g.Play_pause_BG.isVisible() && !g.item02.isEnable());
		assertEquals(day, g.clock_pin.getRotation(), 0);
		tap(a, 333, 125); // Quit asks Yes or No
		assertTrue(g.Play_quit_BG.isVisible() && g.quit_No.isVisible());
		tap(a, 304, 125); // No: back to the pause
		assertTrue(g.Play_pause_BG.isVisible() && !g.Play_quit_BG.isVisible());
		tap(a, 153, 125); // Continue
		assertTrue(!g.Play_pause_BG.isVisible() && g.item02.isEnable());
		run(35 - patience); // the customer's patience runs out where it stopped
		assertFalse(g.Heart_bg[0].isVisible());
		// Remaining day time: 200 s minus elapsed day/1.8, less the patience time just run, plus
		// 3.5 s for the day's end to reach the game-over scene.
		run(200 - day / 1.8 - (35 - patience) + 3.5); // and so does the day
		assertEquals(SceneType.GameOverSceneType, scene());
	}
}
