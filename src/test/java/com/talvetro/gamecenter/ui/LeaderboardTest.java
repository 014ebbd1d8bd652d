/*
 * Robolectric tests of leaderboards fed by high scores in the test server. Carol's 900 is eight
 * days old, so it appears only after the tab view 0x12 is tapped, which turns alice's rank from 2
 * to 3. ranking flattens the list into "name+score" words, and mine reads alice's own row.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.find;
import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static com.talvetro.gamecenter.ui.Dashboard.tapRow;
import static com.talvetro.gamecenter.ui.Dashboard.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.HighScore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	/**
	 * Board id passed to DGC.showLeaderboard.
	 */
	private static final String BOARD = "com.fenbenia.burger.ranking";

	@Rule
	public final TestServer server = new TestServer();

	private static String ranking(LeaderboardView board) {
		ListAdapter adapter = ((ListView) board.getContentView().findViewById(35)).getAdapter();
		StringBuilder text = new StringBuilder();
		// Stops at the adapter's end or its first null item, so rows without a score end the text;
		// a null adapter gives "".
		for (int i = 0; adapter != null && i < adapter.getCount() && adapter.getItem(i) != null; i++)
			text.append(((HighScore) adapter.getItem(i)).player.nickname).append(((HighScore) adapter.getItem(i)).score).append(' ');
		return text.toString().trim();
	}

	/** A text of my own row (36): 0x12 my rank, 0x13 my score. */
	private static String mine(LeaderboardView board, int id) {
		return ((TextView) board.getContentView().findViewById(36).findViewById(id)).getText().toString();
	}

	@Test
	public void gameDetailLeadsToItsBoardsScopesMyRankAndPlayers() {
		Dashboard d = new Dashboard(server);
		d.aliceEarnsFirstOfTwoAchievements();
		long now = System.currentTimeMillis();
		server.addHighScore(d.bob, 500, now);
		server.addHighScore(d.alice, 300, now);
		// Eight days back, in milliseconds.
		server.addHighScore(d.carol, 900, now - 8L * 24 * 3600 * 1000);
		d.open(DGC::showDashboard);
		tap(d.until(HomeView.class).getContentView().findViewById(0x6e));
		GameDetailView detail = d.until(GameDetailView.class);
		assertNotNull(find(detail.getContentView(), TextView.class, "A+burger"));
		assertNotNull(find(detail.getContentView(), TextView.class, "勋章列表(1/2)"));
		// The game detail shows alice's achievement count and the icons matching her one earned
		// achievement.
		assertEquals(ProfileViewTest.EARNED_FIRST_ICONS, Dashboard.icons(detail.getContentView()));

		tap(detail.getContentView().findViewById(33));
		tapRow(d.until(LeaderboardListView.class), 0);
		LeaderboardView board = d.until(LeaderboardView.class);
		assertEquals("排行榜", text(board, 33));
		// Bob 500 ranks above alice 300, so her row shows rank 2.
		assertEquals("Bob500 Alice300", ranking(board));
		assertEquals("2", mine(board, 0x12));
		assertEquals("300", mine(board, 0x13));
		View tabs = board.getContentView().findViewById(34);
		tap(tabs.findViewById(0x12));
		assertEquals("Carol900 Bob500 Alice300", ranking(board));
		assertEquals("3", mine(board, 0x12));
		// Tapping the first row, Carol's 900, opens her profile.
		tapRow(board, 0);
		assertEquals("Carol", text(d.until(ProfileView.class), 161));
	}

	@Test
	public void aTabPickedBeforeTheFirstAnswersKeepsEachTabsOwnBoardAndRank() {
		Dashboard d = new Dashboard(server);
		long now = System.currentTimeMillis();
		server.addHighScore(d.bob, 500, now);
		server.addHighScore(d.alice, 300, now);
		server.addHighScore(d.carol, 900, now - 8L * 24 * 3600 * 1000);
		Profile p = d.open(DGC::showLeaderboards);
		ListView boards = find(d.until(LeaderboardListView.class).getContentView(), ListView.class, null);
		boards.performItemClick(null, boards.getHeaderViewsCount(), 0);
		// The board is taken without waiting, so tab 0x12 is picked before the default tab's first
		// answer arrives.
		LeaderboardView board = (LeaderboardView) p.getViewStrategy().getAllViews(LeaderboardView.class).get(0);
		View tabs = board.getContentView().findViewById(34);
		tap(tabs.findViewById(0x12));
		assertEquals("Carol900 Bob500 Alice300", ranking(board));
		assertEquals("3", mine(board, 0x12));

		// With the server stopped, tab 0x10 can only show what it received earlier: its own two
		// scores and rank 2, not tab 0x12's.
		server.server.stop();
		tap(tabs.findViewById(0x10));
		assertEquals("Bob500 Alice300", ranking(board));
		assertEquals("2", mine(board, 0x12));
	}

	@Test
	public void showLeaderboardOpensTheBoardWithMyRankAndScore() {
		Dashboard d = new Dashboard(server);
		server.addHighScore(d.alice, 1234, System.currentTimeMillis());
		// showLeaderboard is retried through await until it returns true.
		d.open(() -> TestServer.await(() -> DGC.showLeaderboard(BOARD)));
		LeaderboardView board = d.until(LeaderboardView.class);
		assertEquals("Alice1234", ranking(board));
		assertEquals("1", mine(board, 0x12));
		assertEquals("1234", mine(board, 0x13));
	}
}
