package com.fenbenia.burgeriDream;

import static com.fenbenia.burgeriDream.TestGame.labels;
import static com.fenbenia.burgeriDream.TestGame.run;
import static com.fenbenia.burgeriDream.TestGame.scene;
import static com.fenbenia.burgeriDream.TestGame.tap;
import static com.fenbenia.burgeriDream.TestGame.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.fenbenia.burgeriDream.GameController.SceneType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J9 report, J10 game over, J11 good end, J12 a name in the ranking, J4 the ranking from the menu. */
@RunWith(RobolectricTestRunner.class)
public class DayEndTest {

	/**
	 * Starts the game on a save of the given day with 2 s left and presses Continue; the day ends.
	 * If asked, it views the menu's ranking first and then plays the whole day again from 0.
	 */
	static ActivityController<MainActivity> endDay(int day, int total, int today, boolean rankingFirst) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_GJ", 0).edit().putBoolean("gameData", true)
				.putBoolean("HaveSave", true).putInt("Day", day).putInt("Total_Score", total).putInt("Today_Score", today)
				.putInt("Max_Combo", 4).putFloat("Main_Clock_Rotate", 360 - 2 * 1.8f).putInt("Burger_Layer", 2)
				.putInt("BurgerRecord_1", 1).putInt("BurgerRecord_2", 2).commit();
		ActivityController<MainActivity> app = TestGame.start();
		run(3);
		if (rankingFirst) { // the pause's Quit, Yes, the menu's Ranking, its Quit, Start, the day's Start
			for (float[] p : new float[][] { { 333, 125 }, { 170, 125 }, { 248, 93 }, { 377, 302 }, { 248, 140 },
					{ 240, 128 } }) {
				tap(app.get(), p[0], p[1]);
				run(2);
			}
			run(204);
			return app;
		}
		tap(app.get(), 153, 125);
		run(5.5);
		return app;
	}

	@Test
	public void goalMetShowsTheReportAndNextStartsTheNextDay() {
		MainActivity a = endDay(5, 5000, 1400, false).get();
		assertEquals(SceneType.ReportSceneType, scene());
		assertEquals(Arrays.asList("5", ";1400", ";6400", "4"), labels(TestGame.layer()));
		tap(a, 400, 20);
		run(2);
		MainGameLayer g = TestGame.layer();
		assertEquals("6", g.LblDay.getString());
		assertEquals(";1500", g.LblGoal.getString());
		assertEquals(240, g.tipsBtn.getPositionX(), 0);
	}

	@Test
	public void goalMissedEndsTheGameWhichCanBeRetriedOrQuit() {
		MainActivity a = endDay(2, 300, 1099, false).get();
		assertEquals(SceneType.GameOverSceneType, scene());
		assertEquals(Arrays.asList(";1399"), labels(TestGame.layer()));
		run(5); // too low for the ranking
		assertEquals(SceneType.GameOverSceneType, scene());
		tap(a, 153, 80); // Play again: the same day, from 0
		run(2);
		MainGameLayer g = TestGame.layer();
		assertEquals(Arrays.asList("2", "0"), Arrays.asList(g.LblDay.getString(), g.LblScore.getString()));
		tap(a, 240, 128);
		run(208);
		tap(a, 333, 80); // Quit
		run(2);
		assertEquals(SceneType.MainMenuSceneType, scene());
	}

	@Test
	public void theGameOverTrackReleasesThePlayerOfTheDaysTrack() {
		MainActivity a = TestGame.start().get();
		run(3);
		MediaPlayer day = TestGame.music();
		TestGame.startDay(a);
		run(205);
		assertEquals(SceneType.GameOverSceneType, scene());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(day).getState());
	}

	@Test
	public void goalMetOnDay30IsTheGoodEndAndANewGameStartsOnDay1() {
		MainActivity a = endDay(30, 0, 3900, false).get();
		MainGameLayer g = TestGame.layer();
		assertTrue(g.Ending_Text.isVisible());
		tap(a, 240, 85);
		assertEquals(SceneType.GoodEndSceneType, scene());
		assertEquals(Arrays.asList(";3900"), labels(TestGame.layer()));
		run(5); // the score places: the ranking asks for a name
		TestGame.type(a, "ACE");
		tap(a, 377, 302);
		run(2);
		assertEquals(SceneType.GoodEndSceneType, scene());
		run(3);
		tap(a, 153, 80); // Continue
		run(2);
		g = TestGame.layer();
		assertEquals("1", g.LblDay.getString());
		assertTrue(g.opening_Bg.isVisible());
		tap(a, 240, 85);
		run(1.5);
		tap(a, 240, 128);
		run(5);
		assertTrue(g.clock_pin.getRotation() > 0 && g.bubble.isVisible());
	}

	@Test
	public void aPlacingScoreTakesANameThatTheRankingKeepsAfterARelaunch() {
		ActivityController<MainActivity> app = endDay(3, 3000, 0, true);
		MainActivity a = app.get();
		assertEquals(SceneType.GameOverSceneType, scene());
		run(1);
		RankingLayer r = TestGame.layer();
		assertFalse(r.Play_Btn_Quit.isVisible());
		assertEquals(Arrays.asList("", "3000"), Arrays.asList(text(r.NameList[5]), text(r.ScoreList[5])));
		run(3);
		TestGame.type(a, "ZED");
		assertEquals(Arrays.asList("ZED", "3000", "CDE", "2500"),
				Arrays.asList(text(r.NameList[5]), text(r.ScoreList[5]), text(r.NameList[6]), text(r.ScoreList[6])));
		tap(a, 377, 302); // Quit: back to the game over, which does not ask again
		run(2);
		assertEquals(SceneType.GameOverSceneType, scene());
		run(3);
		assertEquals(SceneType.GameOverSceneType, scene());
		a = TestGame.relaunch(app);
		tap(a, 333, 125); // the day left from the pause opens first: its Quit and Yes
		tap(a, 170, 125);
		run(2);
		tap(a, 248, 93); // Ranking from the menu
		run(2);
		r = TestGame.layer();
		assertEquals(Arrays.asList("ZED", "3000", "2000"),
				Arrays.asList(text(r.NameList[5]), text(r.ScoreList[5]), text(r.ScoreList[7])));
		tap(a, 377, 302);
		run(2);
		assertEquals(SceneType.MainMenuSceneType, scene());
	}
}
