/*
 * Robolectric test of inviting from the friends tab: the email and SMS buttons each start an
 * activity whose EXTRA_INTENT extra holds the actual message, which the test checks for type and
 * text. Each share also logs an event in the store, tagged EMAIL then SMS in tap order.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void friendsTabInvitesByEmailAndSms() {
		Dashboard d = new Dashboard(server);
		d.open(DGC::showDashboard);
		// View 33 of the tab bar (221) opens the friends tab; its bottom button opens the invite
		// screen.
		tap(d.profile.findViewById(221).findViewById(33));
		tap(d.until(FriendTabView.class).getContentView().findViewById(FriendTabView.ID_BOTTOM));
		View invite = d.until(InviteFriendsView.class).getContentView();

		tap(invite.findViewById(3));
		Intent email = shadowOf(d.profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi，我是Alice最近在玩很火的乐逗游戏《A+burger》"));
		tap(invite.findViewById(4));
		Intent sms = shadowOf(d.profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi，我是Alice。"));
		// The share events reach the store asynchronously, so the test waits for both.
		TestServer.await(() -> server.store.events.size() == 2);
		assertEquals("EMAIL", server.store.events.get(0).get("SHARE_TYPE"));
		assertEquals("SMS", server.store.events.get(1).get("SHARE_TYPE"));
	}
}
