/*
 * Robolectric tests of the dashboard shell: the tab bar (221), the title bar (first child of 222)
 * and the message drawer (Panel2). Tabs keep their own view stacks: switching away and back
 * returns the same screen objects. Back pops a view before the close button (9) finishes the
 * activity. The unread count and the drawer's list follow the messages the server delivers,
 * including an update after a failed first sync.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.find;
import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void tabsKeepTheirStacksAndBackThenCloseLeaves() {
		Dashboard d = new Dashboard(server);
		Profile p = d.open(DGC::showDashboard);
		HomeView home = d.until(HomeView.class);
		TitleBar title = (TitleBar) ((ViewGroup) p.findViewById(222)).getChildAt(0);
		assertEquals("Alice", ((TextView) title.getChildAt(1)).getText().toString());

		tap(home.getContentView().findViewById(0x6e));
		GameDetailView detail = d.until(GameDetailView.class);
		tap(p.findViewById(221).findViewById(33));
		d.until(FriendTabView.class);
		tap(p.findViewById(221).findViewById(34));
		d.until(GameView.class);
		tap(p.findViewById(221).findViewById(32));
		// Returning to tab 32 shows the same GameDetailView instance left there, not a new one.
		assertSame(detail, d.until(GameDetailView.class));

		// Back is consumed and pops to the same HomeView without finishing; only the close button
		// finishes.
		assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertSame(home, d.until(HomeView.class));
		assertFalse(p.isFinishing());
		tap(p.findViewById(9));
		assertTrue(p.isFinishing());
	}

	@Test
	public void messageDrawerCountsOpensAndDeletesMessages() {
		Dashboard d = new Dashboard(server);
		// The first message links to Bob's player page; the second links nowhere.
		server.store.addMessage(d.alice, 1, "Bob关注了你", "player/" + d.bob.id);
		server.store.addMessage(d.alice, 0, "欢迎来到乐逗", null);
		Profile p = d.open(DGC::showDashboard);
		TextView count = (TextView) p.findViewById(Profile.ID_NOTIFY_NUM);
		assertEquals("2", count.getText().toString());
		assertEquals("有新消息，请查收", ShadowToast.getTextOfLatestToast());

		Panel2 panel = find(p.getWindow().getDecorView(), Panel2.class, null);
		// The count sits in the title bar, and tapping that bar opens the drawer.
		tap((TitleBar) count.getParent());
		assertTrue(panel.isOpen());
		ListView list = find(panel, ListView.class, null);
		// Opening the linked message shows Bob's profile, drops the count from 2 to 1 and closes
		// the drawer.
		list.performItemClick(null, 0, 0);
		Dashboard.settle();
		assertEquals("Bob", Dashboard.text(d.until(ProfileView.class), 161));
		assertEquals("1", count.getText().toString());
		assertFalse(panel.isOpen());
		// No message in the store is left undelivered.
		assertEquals(0, server.store.messages.stream().filter(m -> !m.delivered).count());
	}

	@Test
	public void messagesOfALaterUpdateShowWhenTheFirstSyncFailed() throws Exception {
		Dashboard d = new Dashboard(server);
		Profile p = d.open(() -> {
			// The server is stopped before the dashboard opens, so its first message sync fails.
			server.server.stop();
			DGC.showDashboard();
		});
		server.startAgain();
		server.store.addMessage(d.alice, 0, "欢迎来到乐逗", null);
		// Advancing the clock ten minutes and idling the main looper lets a later update run, and
		// it picks up the message added after the restart.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = find(find(p.getWindow().getDecorView(), Panel2.class, null), ListView.class, null);
		TestServer.await(() -> list.getCount() == 1);
		assertEquals("1", ((TextView) p.findViewById(Profile.ID_NOTIFY_NUM)).getText().toString());
	}
}
