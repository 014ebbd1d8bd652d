package com.talvetro.gamecenter;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenbenia.burgeriDream.GameController;
import com.fenbenia.burgeriDream.MainGameLogic;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gamecenter.Store;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	private static final String BOARD = "com.fenbenia.burger.ranking";

	@Rule
	public final TestServer server = new TestServer();

	private Store.Account alice, bob, carol;

	private ArrayList<Score> friends, global;

	private final DGCDelegate delegate = new DGCDelegate() {
		@Override
		public void onFriendsLeaderboardFetched(String id, int timeScope, int start, int range, ArrayList<Score> list) {
			friends = list;
		}

		@Override
		public void onGlobalLeaderboardFetched(String id, int range, int start, int timeScope, ArrayList<Score> list) {
			global = list;
		}
	};

	@Before
	public void logIn() {
		alice = server.store.addAccount("alice", "secret", "Alice");
		bob = server.store.addAccount("bob", "secret", "Bob");
		carol = server.store.addAccount("carol", "secret", "Carol");
		server.store.addFriendship(alice, bob);
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		DGC.initialize(game, new DGCSettings("YOUR_DGC_PRODUCT_KEY", "YOUR_DGC_PRODUCT_SECRET"), delegate);
		await(DGC::isPlayerAuthenticated);
	}

	private static String ranking(List<Score> scores) {
		StringBuilder text = new StringBuilder();
		for (Score score : scores)
			text.append(score.rank).append(score.nickname).append(score.score).append(' ');
		return text.toString().trim();
	}

	@Test
	public void gameOverScoreIsStoredOnTheLeaderboard() {
		TestGame.start();
		TestGame.run(3);
		await(DGC::isPlayerAuthenticated);
		MainGameLogic.sharedMainGameLogic().Total_Score = 1234;
		GameController.sharedGameController().replaceScene(GameController.SceneType.GameOverSceneType);
		TestGame.run(1);
		await(() -> server.store.highScores.size() == 1);
		Store.HighScore stored = server.store.highScores.get(0);
		assertEquals(BOARD, stored.board.id);
		assertEquals(alice, stored.player);
		assertEquals(1234, stored.score);
	}

	@Test
	public void achievementProgressIsStoredAndEarnsItsPoints() {
		server.store.addAchievement(server.store.games.get(0), "first", "First burger", 120);
		DGC.updateAchievement(0.5f, "first");
		await(() -> server.store.progress.size() == 1);
		assertEquals(0, server.store.pointsOf(alice));
		DGC.updateAchievement(1.0f, "first");
		await(() -> server.store.pointsOf(alice) == 120);
	}

	@Test
	public void leaderboardsRankEachPlayersBestInTheTimeScopeAndPage() {
		long now = System.currentTimeMillis();
		server.addHighScore(bob, 300, now);
		server.addHighScore(carol, 500, now);
		server.addHighScore(carol, 900, now - 8L * 24 * 3600 * 1000);
		server.addHighScore(alice, 100, now);
		server.addHighScore(alice, 400, now);
		DGC.fetchGlobalLeaderboard(BOARD, 0, 10, 0);
		DGC.fetchFriendsLeaderboard(BOARD, 0, 10, 0);
		await(() -> global != null && friends != null);
		assertEquals("1Carol900 2Alice400 3Bob300", ranking(global));
		assertEquals("1Alice400 2Bob300", ranking(friends));

		global = null;
		DGC.fetchGlobalLeaderboard(BOARD, 2, 1, 1);
		await(() -> global != null);
		assertEquals("2Alice400", ranking(global));
	}
}
