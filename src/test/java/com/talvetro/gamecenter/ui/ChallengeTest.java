/*
 * Robolectric tests that drive challenges end to end. Each test seeds challenges into the test
 * server's store, opens the dashboard from a running game and taps views. Some then play the game
 * to its game-over scene. Each finally checks the state and scores the store holds for the
 * challenge. Screens, lists and adapter rows arrive asynchronously, so every lookup helper polls
 * with await until what it wants has been laid out and shown.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.burgeriDream.GameController;
import com.fenbenia.burgeriDream.GameController.SceneType;
import com.fenbenia.burgeriDream.MainActivity;
import com.fenbenia.burgeriDream.MainGameLogic;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.JsonContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gamecenter.Store;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets a fresh server and
	 * store.
	 */
	@Rule
	public final TestServer server = new TestServer();

	private Dashboard d;

	@Before
	public void addPlayers() {
		// The Dashboard constructor adds the alice, bob and carol accounts to the store, and the
		// helpers below refer to them.
		d = new Dashboard(server);
	}

	/** An open challenge from bob to alice, as bob's finished game left it. */
	private Store.Challenge challenge(int score, boolean accepted, int chance) {
		Store.Challenge c = new Store.Challenge();
		// The id is one more than the number of stored challenges, e.g. "3" when two exist, so ids
		// stay distinct while challenges are only appended.
		c.id = String.valueOf(server.store.challenges.size() + 1);
		c.mode = server.store.challengeModes.get(0);
		c.creator = d.bob;
		c.target = d.alice;
		c.stake = 100;
		c.creatorScore = score;
		c.accepted = accepted;
		c.chance = chance;
		// Storing the challenge here is what lets the server list it once a screen asks.
		server.store.challenges.add(c);
		return c;
	}

	private static <T> T screen(Profile p, Class<T> cls) {
		// Returns the first view of that class the view strategy holds, which is not necessarily
		// the one attached on top, unlike Dashboard.shown.
		await(() -> !p.getViewStrategy().getAllViews(cls).isEmpty());
		return cls.cast(p.getViewStrategy().getAllViews(cls).get(0));
	}

	/** The n-th shown view under root that which picks, once the list has laid it out. */
	private static View view(View root, Predicate<View> which, int n) {
		List<View> found = new ArrayList<View>();
		await(() -> {
			// Each poll starts empty, so matches from an earlier, half-laid-out attempt are not
			// counted twice.
			found.clear();
			Dashboard.all(root, View.class).stream().filter(v -> which.test(v) && v.isShown()).forEach(found::add);
			// n is zero-based: n = 1 waits until at least two shown matches exist.
			return found.size() > n;
		});
		return found.get(n);
	}

	/** The first shown view with the id in p's window. */
	private static View view(Profile p, int id) {
		// Searches the whole decor view, not just the content, so views outside the current
		// screen's content are found too.
		return view(p.getWindow().getDecorView(), id);
	}

	private static View view(View root, int id) {
		return view(root, v -> v.getId() == id, 0);
	}

	private static ListView list(AbstractView screen) {
		// The first shown LoadingListView is cast to ListView.
		return (ListView) view(screen.getContentView(), v -> v instanceof LoadingListView, 0);
	}

	private static DGCBaseAdapter<?> rows(ListView list) {
		// Waits for both the header/footer wrapper and at least one data row, then returns the
		// inner adapter, so its counts exclude header and footer rows.
		await(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return (DGCBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Plays the started challenge's first day without serving anyone, until its game over. */
	private void playToGameOver() {
		// Game frames run between the taps at fixed screen points; the assertions check the main
		// scene is reached before the taps and game over after them.
		TestGame.run(2);
		assertEquals(SceneType.MainGameSceneType, GameController.sharedGameController().curSceneType);
		TestGame.tap((MainActivity) d.game, 240, 85);
		TestGame.run(2);
		TestGame.tap((MainActivity) d.game, 240, 128);
		// At most 230 single runs, so a game that never ends fails the assertion below instead of
		// hanging.
		for (int i = 0; i < 230 && GameController.sharedGameController().curSceneType != SceneType.GameOverSceneType; i++)
			TestGame.run(1);
		assertEquals(SceneType.GameOverSceneType, GameController.sharedGameController().curSceneType);
	}

	@Test
	public void acceptedChallengeIsPlayedAndItsScoreSettlesIt() {
		// Chance 1 and score 0: starting the challenge should use up its last chance.
		Store.Challenge c = challenge(0, false, 1);
		Profile p = d.openFromTheGame(DGC::showChallenges);
		DGCBaseAdapter<?> rows = rows(list(screen(p, ChallengeView.class)));
		// Clicking the 0x100 view starts the challenge: the dashboard closes and the game enters
		// challenge mode with the chance dropped from 1 to 0.
		view(p, 0x100).performClick();
		await(p::isFinishing);
		assertTrue(MainGameLogic.sharedMainGameLogic().isChallenge);
		assertEquals(0, c.chance);
		playToGameOver();
		// Once the game is over, the row leaves the list, and the challenge holds the finished
		// state and the game's total score as the target's score.
		await(() -> rows.getCount() == 0);
		assertEquals("finished", c.state);
		assertEquals(MainGameLogic.sharedMainGameLogic().Total_Score, c.targetScore);
	}

	@Test
	public void privateChallengeFromTheHomeCardIsCreatedWithTheGameOverScore() {
		Profile p = d.openFromTheGame(DGC::showDashboard);
		View card = view(p, 35);
		// The card gets its click listener only after its data loads, so the test waits before
		// clicking.
		await(card::hasOnClickListeners);
		card.performClick();
		screen(p, CreatePrivateChallenge.class);
		Gallery desks = (Gallery) view(p, 72);
		await(() -> desks.getCount() == 4);
		View mode = view(p, 73);
		// The mode view is clicked again on each poll until an AlertDialog shows, because earlier
		// clicks may open nothing.
		await(() -> {
			mode.performClick();
			return ShadowDialog.getLatestDialog() instanceof AlertDialog;
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Desk 1 is refused with a toast and the dashboard stays open; desk 0 is accepted and the
		// dashboard finishes.
		desks.setSelection(1);
		view(p, 71).performClick();
		assertEquals("不能进入初级桌，可能是因为乐豆不够或者等级太低", ShadowToast.getTextOfLatestToast());
		desks.setSelection(0);
		view(p, 71).performClick();
		assertTrue(p.isFinishing());

		playToGameOver();
		// The private challenge is only stored after the game ends, with alice as creator, someone
		// else as target, a stake of 100 and the game-over score.
		await(() -> server.store.challenges.size() == 1);
		Store.Challenge c = server.store.challenges.get(0);
		assertEquals(d.alice, c.creator);
		assertNotEquals(d.alice, c.target);
		assertEquals(100, c.stake);
		assertEquals(MainGameLogic.sharedMainGameLogic().Total_Score, c.creatorScore);
		assertTrue(new JsonContextWrapper().toHashMap(c.context).containsKey("value1"));
	}

	@Test
	public void gameDetailBoxRejectsOneChallengeAndBeginsTheNext() {
		// Two open offers with three chances each; the detail box shows the first one, 500.
		Store.Challenge first = challenge(500, false, 3);
		Store.Challenge second = challenge(600, false, 3);
		Profile p = d.openFromTheGame(DGC::showAchievements);
		View detail = screen(p, GameDetailView.class).getContentView();
		// Rejecting the first (view 37) makes the box show the next offer's score of 600.
		view(detail, 37).performClick();
		await(() -> "挑战得分 600".equals(((TextView) view(detail, 38)).getText().toString()));
		assertEquals("rejected", first.state);
		// Beginning the shown challenge (view 36) closes the dashboard and uses one of its
		// chances, 3 to 2.
		view(detail, 36).performClick();
		await(p::isFinishing);
		assertEquals(2, second.chance);
		TestGame.run(2);
		assertEquals(SceneType.MainGameSceneType, GameController.sharedGameController().curSceneType);
	}

	/** Turns the face-to-face card to its search page, searches by name, city, age and gender, then turns it back. */
	private static void search(View card, String name, String city, int age, int gender) {
		view(card, 101).performClick();
		// One frame lets the card turn to its search page before its fields are filled.
		TestGame.run(1);
		((EditText) view(card, v -> v instanceof EditText, 0)).setText(name);
		((EditText) view(card, v -> v instanceof EditText, 1)).setText(city);
		view(card, 71).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, age, 0);
		view(card, 72).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, gender, 0);
		view(card, 73).performClick();
		// View 73 runs the search; the frame after it lets the card turn back.
		TestGame.run(1);
	}

	private static boolean shows(ImageView image, int drawable) {
		// Compares the resource id the image's drawable was created from, so a null drawable
		// counts as not showing it.
		return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void faceToFaceSearchFlipsTheCardAndAddsOrChallengesThePlayer() {
		Store.Account carol = d.carol;
		// "o" appears in both Bob's and Carol's nickname; only Carol has gender 2 and city 上海, so
		// city and gender decide the match.
		carol.gender = 2;
		d.bob.gender = 1;
		carol.city = "上海";
		carol.birthday = java.time.LocalDate.of(1995, 6, 15).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		Profile p = d.openFromTheGame(DGC::showDashboard);
		p.performTabClicked(17);
		view(p, FriendTabView.ID_BOTTOM).performClick();
		view(screen(p, InviteFriendsView.class).getContentView(), 1).performClick();
		View card = screen(p, FaceToFaceView.class).getContentView();
		// Adding (view 81) before any search finds nobody and stores no friendship.
		view(card, 81).performClick();
		assertTrue(server.store.friendships.isEmpty());

		// The wrong city finds no one, so the card shows the no-user image.
		search(card, "o", "北京", 4, 2);
		ImageView face = (ImageView) view(card, 22);
		await(() -> shows(face, R.drawable.dgc_img_no_user));

		search(card, "o", "上海", 4, 2);
		await(() -> shows(face, R.drawable.dgc_img_big_head));
		// With Carol found, view 81 makes her alice's friend and shows a toast naming her.
		view(card, 81).performClick();
		await(() -> "您已将Carol加为好友".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.areFriends(d.alice, carol));
		// View 12 opens a private challenge aimed at the found player.
		view(card, 12).performClick();
		TextView target = (TextView) view(screen(p, CreatePrivateChallenge.class).getContentView(), 61);
		assertEquals("Carol", target.getText().toString());
	}

	@Test
	public void listPagesRejectsEscapesAndShowsTheHistory() {
		Store.Challenge accepted = challenge(500, true, 2);
		Store.Challenge offered = challenge(400, false, 3);
		// Eleven challenges in all: one accepted, one offered, nine more.
		for (int i = 0; i < 9; i++)
			challenge(300, false, 3);
		Profile p = d.openFromTheGame(DGC::showChallenges);
		ChallengeView challenges = screen(p, ChallengeView.class);
		ListView list = list(challenges);
		// The first page holds 10 rows; clicking the adapter's last position, past the data rows,
		// loads the 11th.
		assertEquals(10, rows(list).getCount());
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		await(() -> rows(list).getCount() == 11);

		// View 0x101 rejects the first offered challenge.
		view(p, 0x101).performClick();
		await(() -> "rejected".equals(offered.state));
		// Escaping (view 0x103) needs the confirm dialog's positive button; with one rejected and
		// one escaped, 11 rows drop to 9.
		view(p, 0x103).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(list).getCount() == 9);
		assertEquals("escaped", accepted.state);

		// The history lists the two settled challenges, the escaped one first.
		p.findViewById(1911).performClick();
		ListView history = list(screen(p, ChallengeHistoryView.class));
		await(() -> rows(history).getCount() == 2);
		assertEquals("escaped", ((com.talvetro.gamecenter.resource.Challenge) rows(history).getObject(0)).state);
	}
}
