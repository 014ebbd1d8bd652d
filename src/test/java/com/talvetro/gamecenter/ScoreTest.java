/*
 * Signs alice in through a Dashboard built on the server, which gives the accounts alice, bob and
 * carol. A delegate records each leaderboard callback as a string. The tests check that a
 * game-over score, achievement progress and leaderboard fetches reach the local game-center server
 * with the right data. Rows are stored and read through the server's Store, and await waits for
 * each asynchronous request to land.
 */
package com.talvetro.gamecenter;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenbenia.burgeriDream.GameController;
import com.fenbenia.burgeriDream.MainGameLogic;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.ui.Dashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.gamecenter.Store;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	private static final String BOARD = "com.fenbenia.burger.ranking";

	@Rule
	public final TestServer server = new TestServer();

	private Dashboard d;

	private String friends, global;

	/**
	 * Both callbacks write id, time scope, start and range in the same order, so their strings can
	 * be compared directly although the two signatures order these parameters differently.
	 */
	private final DGCDelegate delegate = new DGCDelegate() {
		@Override
		public void onFriendsLeaderboardFetched(String id, int timeScope, int start, int range, ArrayList<Score> list) {
			friends = id + " " + timeScope + " " + start + " " + range + ranking(list);
		}

		@Override
		public void onGlobalLeaderboardFetched(String id, int range, int start, int timeScope, ArrayList<Score> list) {
			global = id + " " + timeScope + " " + start + " " + range + ranking(list);
		}
	};

	@Before
	public void logIn() {
		d = new Dashboard(server);
		// Only bob is alice's friend, so carol is left off the friends board.
		server.store.addFriendship(d.alice, d.bob);
		d.signIn(Robolectric.buildActivity(Activity.class).setup().get(), delegate);
	}

	private static String ranking(List<Score> scores) {
		StringBuilder text = new StringBuilder();
		for (Score score : scores)
			text.append(' ').append(score.rank).append(score.nickname).append(score.score);
		return text.toString();
	}

	@Test
	public void gameOverScoreIsStoredOnTheLeaderboard() {
		TestGame.start();
		TestGame.run(3);
		await(DGC::isPlayerAuthenticated);
		// The total is set directly, and switching to the game-over scene submits it.
		MainGameLogic.sharedMainGameLogic().Total_Score = 1234;
		GameController.sharedGameController().replaceScene(GameController.SceneType.GameOverSceneType);
		TestGame.run(1);
		await(() -> server.store.highScores.size() == 1);
		Store.HighScore stored = server.store.highScores.get(0);
		assertEquals(BOARD, stored.board.id);
		assertEquals(d.alice, stored.player);
		assertEquals(1234, stored.score);
	}

	@Test
	public void achievementProgressIsSentForTheCurrentPlayer() {
		// The achievement belongs to the store's first game; 0.5 should be stored as the
		// percentage unchanged.
		server.store.addAchievement(server.store.games.get(0), "first", "First burger", 120);
		DGC.updateAchievement(0.5f, "first");
		await(() -> server.store.progress.size() == 1);
		Store.Progress stored = server.store.progress.get(0);
		assertEquals(Arrays.asList("first", d.alice), Arrays.asList(stored.achievement.id, stored.player));
		assertEquals(0.5f, stored.percentage, 0);
	}

	@Test
	public void leaderboardCallbacksGetTheScoresInTheirOwnParameterOrder() {
		long now = System.currentTimeMillis();
		server.addHighScore(d.bob, 300, now);
		server.addHighScore(d.carol, 500, now);
		// Both calls pass 2, 10, 0, and the expected strings show these arriving as time scope 2,
		// start 0 and range 10.
		DGC.fetchGlobalLeaderboard(BOARD, 2, 10, 0);
		DGC.fetchFriendsLeaderboard(BOARD, 2, 10, 0);
		await(() -> global != null && friends != null);
		// Global ranks carol's 500 first and bob's 300 second; friends holds only bob, ranked 1.
		assertEquals(BOARD + " 2 0 10 1Carol500 2Bob300", global);
		assertEquals(BOARD + " 2 0 10 1Bob300", friends);
	}
}
