/*
 * Robolectric tests that drive the game center's profile screens through the Dashboard helper
 * against the in-memory store on the TestServer rule's `server.store`. Each test builds a
 * Dashboard, seeds friendships, play sessions or player fields in the store, and opens Profile. It
 * then taps views by id and waits with `d.until` for the next view class to become current.
 * Finally it checks the UI text and the store state that the taps changed.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.find;
import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static com.talvetro.gamecenter.ui.Dashboard.tapRow;
import static com.talvetro.gamecenter.ui.Dashboard.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gamecenter.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {

	/** The earned "first" shows its unlocked icon, the unearned "second" its locked one. */
	static final List<String> EARNED_FIRST_ICONS = Arrays.asList("icon:first-unlocked", "icon:second-locked");

	/**
	 * JUnit 4 makes a new test-class instance for every test method, so each test gets its own
	 * rule object and reaches the store through `server.store`.
	 */
	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void friendShowsTheirFriendsAndGamesAndCanBeUnfollowed() {
		Dashboard d = new Dashboard(server);
		// Alice–Bob plus Bob–Carol gives Bob two friends, which is why his friends list below must
		// count 2.
		server.store.addFriendship(d.alice, d.bob);
		server.store.addFriendship(d.bob, d.carol);
		// A session for Bob in the store's first game is what puts a row in his play-records list;
		// the A+burger text check depends on it.
		Store.Session session = new Store.Session();
		session.player = d.bob;
		session.game = server.store.games.get(0);
		server.store.sessions.add(session);
		Profile p = d.open(DGC::showDashboard);
		tap(p.findViewById(221).findViewById(33));
		FriendTabView friends = d.until(FriendTabView.class);
		// Alice's only friend is Bob, so row 0 of her friends tab opens Bob's profile.
		tapRow(friends, 0);
		ProfileView bob = d.until(ProfileView.class);
		assertEquals("Bob", text(bob, 161));

		tap(bob.getContentView().findViewById(162));
		assertEquals(2, d.until(FriendsListView.class).mAdapter.getCount());
		// Going back returns to Bob's ProfileView, so the next tap on view 163 acts on that same
		// profile.
		p.getViewStrategy().backToPreviousView();
		tap(bob.getContentView().findViewById(163));
		PlayRecordsListView games = d.until(PlayRecordsListView.class);
		assertTrue(find(games.getContentView(), TextView.class, "A+burger") != null);
		p.getViewStrategy().backToPreviousView();

		// Unfollowing must remove the friendship in the store and empty Alice's friends adapter (1
		// → 0), and it must leave the same FriendTabView instance current again.
		tap(bob.getContentView().findViewById(169));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.areFriends(d.alice, d.bob));
		assertEquals(0, friends.mAdapter.getCount());
		assertEquals(friends, d.until(FriendTabView.class));
	}

	@Test
	public void aFriendsOtherGameDownloadsAndOnceInstalledStarts() throws Exception {
		Dashboard d = new Dashboard(server);
		// Seven beans here is the value the menu-opened profile is checked to show as the text
		// "7".
		d.alice.beans = 7;
		server.store.addFriendship(d.alice, d.bob);
		Store.Session session = new Store.Session();
		session.player = d.bob;
		// A newly added game whose package is not installed, so the detail button starts out in
		// its download state.
		session.game = server.store.addGame("other", "other secret", "com.example.other", "Other", "Other");
		server.store.sessions.add(session);
		Profile p = d.openFromTheMenu();
		assertTrue(find(p.getWindow().getDecorView(), TextView.class, "7") != null);
		tap(p.findViewById(221).findViewById(33));
		tapRow(d.until(FriendTabView.class), 0);
		tap(d.until(ProfileView.class).getContentView().findViewById(163));
		tapRow(d.until(PlayRecordsListView.class), 0);
		TextView button = d.until(GameDetailView.class).getContentView().findViewById(48);
		assertEquals("下载", button.getText().toString());

		tap(button);
		// The download finishes off the main thread, so the test polls until an installer activity
		// has been started.
		TestServer.await(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent installer = shadowOf(p).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file the installer intent points at must hold exactly the bytes of the game's
		// package in the store.
		assertArrayEquals(session.game.packageFile, Files.readAllBytes(Paths.get(installer.getData().getPath())));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Registering a launcher activity for the package and then broadcasting PACKAGE_ADDED
		// makes the same button switch to its launch label without reopening the view.
		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(p.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(p.getPackageManager()).addIntentFilterForActivity(main, launcher);
		p.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		Dashboard.settle();
		assertEquals("启动", button.getText().toString());
		tap(button);
		assertEquals("com.example.other", shadowOf(p).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void followingAPlayerAddsThemToMyFriendsAndTellsThem() {
		Dashboard d = new Dashboard(server);
		// Carol is Bob's friend but not Alice's, which makes her the player tapped in the
		// recommended-friends list below.
		server.store.addFriendship(d.alice, d.bob);
		server.store.addFriendship(d.bob, d.carol);
		Profile p = d.open(DGC::showDashboard);
		tap(p.findViewById(221).findViewById(33));
		FriendTabView friends = d.until(FriendTabView.class);
		tap(p.findViewById(221).findViewById(32));
		tap(d.until(HomeView.class).mRecommendFriendsLayout.getChildAt(0));
		ProfileView carol = d.until(ProfileView.class);

		tap(carol.getContentView().findViewById(116));
		assertEquals("您已经关注了Carol", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.areFriends(d.alice, d.carol));
		// After following, Carol is appended to Alice's friends tab at index 1, behind Bob at
		// index 0.
		assertEquals("Carol", friends.mAdapter.getObject(1).nickname);
		assertEquals(View.GONE, carol.getContentView().findViewById(116).getVisibility());
		// Following also leaves one message in the store, addressed to Carol and linking to
		// Alice's player page.
		Store.Message told = server.store.messages.get(0);
		assertEquals(d.carol, told.to);
		assertEquals("player/" + d.alice.id, told.link);
	}

	@Test
	public void myProfileSetsTheSignatureAndShowsMyAchievements() {
		Dashboard d = new Dashboard(server);
		d.aliceEarnsFirstOfTwoAchievements();
		Profile p = d.open(DGC::showDashboard);
		tap(d.until(HomeView.class).getContentView().findViewById(8));
		ProfileView me = d.until(ProfileView.class);

		// Filtering to ImageView selects the tappable view among views with id 160, while
		// `text(me, 160)` below reads the signature text itself.
		tap(Dashboard.all(me.getContentView(), ImageView.class).stream().filter(v -> v.getId() == 160).findFirst().get());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(171)).setText("今天真好");
		tap(dialog.findViewById(173));
		assertEquals("更新签名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("今天真好", d.alice.message);
		assertEquals("今天真好", text(me, 160));

		// One of the two achievements was earned, so the header reads (1/2).
		TextView head = find(me.getContentView(), TextView.class, "在A+burger中的勋章(1/2)");
		assertEquals(EARNED_FIRST_ICONS, Dashboard.icons(me.getContentView()));
		// The header's grandparent holds the badge grid as its second child; the grid's first
		// child is the first row of badges, and tapping that row's first badge reveals its name.
		ViewGroup line = (ViewGroup) ((ViewGroup) ((ViewGroup) head.getParent().getParent()).getChildAt(1)).getChildAt(0);
		tap(line.getChildAt(0));
		assertTrue(find(me.getContentView(), TextView.class, "《First》").isShown());
		// View 3 next to the header opens the full achievements list, which must show the same
		// count and the same unlocked/locked icons.
		tap(((View) head.getParent()).findViewById(3));
		MoreAchievementsView more = d.until(MoreAchievementsView.class);
		assertTrue(find(more.getContentView(), TextView.class, "A+burger (1/2)") != null);
		assertEquals(EARNED_FIRST_ICONS, Dashboard.icons(more.getContentView()));
	}
}
