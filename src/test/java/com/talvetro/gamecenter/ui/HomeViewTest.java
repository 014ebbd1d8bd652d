/*
 * Robolectric test of the home tab built from store data: alice's card, a row of players with most
 * achievements, a recommended friend, a random opponent, and links to other screens. Alice is
 * friends with bob and dave, and bob with carol, so carol is the only account that is not already
 * alice's friend. Carol earns both achievements; alice earns one.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static com.talvetro.gamecenter.ui.Dashboard.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.gamecenter.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Progress at percentage 1, recorded the same way Dashboard.aliceEarnsFirstOfTwoAchievements
	 * records an earned achievement.
	 */
	private void earn(Store.Account player, Store.Achievement achievement) {
		Store.Progress progress = new Store.Progress();
		progress.player = player;
		progress.achievement = achievement;
		progress.percentage = 1;
		server.store.progress.add(progress);
	}

	@Test
	public void homeShowsMyCardGurusRecommendedAndRandomOpponentAndLinks() {
		Dashboard d = new Dashboard(server);
		Store.Account dave = server.store.addAccount("dave", "secret", "Dave");
		d.aliceEarnsFirstOfTwoAchievements();
		earn(d.carol, server.store.achievements.get(0));
		earn(d.carol, server.store.achievements.get(1));
		server.store.addFriendship(d.alice, d.bob);
		server.store.addFriendship(d.bob, d.carol);
		server.store.addFriendship(d.alice, dave);
		d.open(DGC::showDashboard);
		HomeView home = d.until(HomeView.class);

		assertEquals("Alice", text(home, 0xa2));
		assertEquals("等级 2", Dashboard.find(home.getContentView(), TextView.class, "等级 2").getText().toString());
		// Alice holds one of the two achievements, so the first child of 0x21 reads 1/2.
		assertEquals("1/2", ((TextView) ((ViewGroup) home.getContentView().findViewById(0x21)).getChildAt(0)).getText().toString());
		TableRow gurus = Dashboard.find(home.getContentView(), TableRow.class, null);
		assertEquals("Carol", ((TextView) ((ViewGroup) gurus.getChildAt(0)).getChildAt(1)).getText().toString());
		// One recommended player, Carol; tapping her opens her profile.
		assertEquals(1, home.mRecommendFriendsLayout.getChildCount());
		tap(home.mRecommendFriendsLayout.getChildAt(0));
		assertEquals("Carol", text(d.until(ProfileView.class), 161));

		// Going back brings the home view's content to the top again before the next lookup.
		d.profile.getViewStrategy().backToPreviousView();
		Dashboard.settle();
		assertNotNull(Dashboard.find(home.getContentView(), TextView.class, "Carol第一时间发现了您\n挑战他赢取乐豆！"));
		// Views 35, 0x22 and 0x20 open the private challenge, challenge list and leaderboard list;
		// going back between taps returns to home each time.
		tap(home.getContentView().findViewById(35));
		d.until(CreatePrivateChallenge.class);
		d.profile.getViewStrategy().backToPreviousView();
		tap(home.getContentView().findViewById(0x22));
		d.until(ChallengeView.class);
		d.profile.getViewStrategy().backToPreviousView();
		tap(home.getContentView().findViewById(0x20));
		d.until(LeaderboardListView.class);
	}
}
