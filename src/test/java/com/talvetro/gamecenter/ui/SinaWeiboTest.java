/*
 * Robolectric tests of Sina Weibo login, registration, binding, friend invites and status posts,
 * run against the TestServer store and the static SinaServer stub. A Sina user for Bob is added
 * before each test. The private helpers either reach the login screen the way the game opens it,
 * fill and submit the login form or the latest dialog, or mark Alice as already bound. Because the
 * Sina calls run in the background, results are awaited rather than checked at once.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.burgeriDream.MainActivity;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gc.DGCInternal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.sina.SinaServer;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Recreated before every test; tests check its id, the accounts it follows and its posts.
	 */
	private SinaServer.SinaUser sinaBob;

	@Before
	public void addSinaUser() {
		sinaBob = SinaServer.addUser("bob@sina.com", "bobpass", "Bob", "m");
	}

	private static LoginActivity openLogin() {
		// The game starts the login activity itself, so the test waits for that intent and builds
		// LoginActivity from it, keeping the game's extras.
		MainActivity game = TestGame.start().get();
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		// The view is polled for because it is not present right after setup.
		await(() -> login.findViewById(0x64) != null);
		login.findViewById(0x64).performClick();
		return login;
	}

	private static void sinaLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(0x31)).setText(name);
		((EditText) login.findViewById(0x32)).setText(password);
		login.findViewById(0x72).performClick();
	}

	/** Types the Sina account into the shown login dialog and taps its login button. */
	private static void dialogLogin(int nameId, int passwordId, int loginId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(nameId)).setText("bob@sina.com");
		((EditText) dialog.findViewById(passwordId)).setText("bobpass");
		dialog.findViewById(loginId).performClick();
	}

	/** alice of the dashboard, bound to Sina's bob as an earlier binding leaves her. */
	private Dashboard bindAlice() {
		Dashboard d = new Dashboard(server);
		// The token pair from signIn is copied into Alice (index 0 the token, index 1 the secret),
		// so she looks already bound without going through a dialog.
		String[] token = SinaServer.signIn(sinaBob);
		d.alice.sinaId = sinaBob.id;
		d.alice.sinaToken = token[0];
		d.alice.sinaSecret = token[1];
		return d;
	}

	@Test
	public void sinaAccountLogsIntoTheGameCenter() {
		LoginActivity login = openLogin();
		sinaLogin(login, "bob@sina.com", "wrong");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Both must be false: a wrong password leaves no authenticated player and no dialog
		// showing.
		assertFalse(DGC.isPlayerAuthenticated() || ShadowDialog.getLatestDialog().isShowing());

		sinaLogin(login, "bob@sina.com", "bobpass");
		await(DGC::isPlayerAuthenticated);
		assertEquals("Bob", DGC.getCurrentPlayer().nickname);
		assertTrue(DGC.getCurrentPlayer().isSinaBinded);
		assertEquals(sinaBob.id, DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
		// A successful Sina login also makes Bob follow the official account and post once; both
		// happen asynchronously.
		await(() -> sinaBob.following.contains(SinaServer.OFFICIAL_ID) && sinaBob.posts.size() == 1);
	}

	@Test
	public void registersASinaAccountWithTheCodeSentBySms() {
		LoginActivity login = openLogin();
		login.findViewById(0x74).performClick();
		SinaWeiboRegisterDialog dialog = (SinaWeiboRegisterDialog) ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		// The captcha code arrives asynchronously, and its answer is looked up in
		// SinaServer.captchas by that code's cpt.
		await(() -> dialog.getCurrentAuthCode() != null);
		Dashboard.find(window, TextView.class, "输入手机号（将作为新浪微博帐号）").setText("13800138000");
		Dashboard.find(window, TextView.class, "输入验证码").setText(SinaServer.captchas.get(dialog.getCurrentAuthCode().cpt));
		Dashboard.find(window, TextView.class, "发送").performClick();
		TextView smsCode = Dashboard.find(window, TextView.class, "请输入下行短信收到的验证码");
		await(smsCode::isShown);
		Dashboard.find(window, TextView.class, "设置昵称").setText("Carol");
		Dashboard.find(window, TextView.class, "创建密码").setText("carolpw");
		Dashboard.find(window, TextView.class, "女").performClick();
		// The SMS code is read from the stub by the phone number typed above.
		smsCode.setText(SinaServer.smsCodes.get("13800138000"));
		Dashboard.find(window, TextView.class, "登录").performClick();
		await(() -> !dialog.isShowing());
		SinaServer.SinaUser carol = SinaServer.users.values().stream().filter(u -> "13800138000".equals(u.login))
				.findFirst().get();
		assertEquals("Carol", carol.screenName);
		// Choosing the female option is stored as gender "f".
		assertEquals("f", carol.gender);
		// The default of true means the check also fails if the flag was never written, not only
		// if it is still set.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("sina_reg_uncompleted", true));
	}

	@Test
	public void homeBindDialogBindsAndImportsSinaFriends() {
		Dashboard d = new Dashboard(server);
		// Carol is linked to a Sina account that Sina-Bob follows, so binding Alice to Sina-Bob
		// must import Carol as Alice's friend.
		SinaServer.SinaUser sinaCarol = SinaServer.addUser("carol@sina.com", "carolpass", "Carol", "f");
		d.carol.sinaId = sinaCarol.id;
		sinaBob.following.add(sinaCarol.id);
		d.open(DGC::showDashboard);
		d.until(HomeView.class);
		// The bind dialog appears on its own once the home view is up; ids 3, 4 and 5 are its
		// name, password and login views.
		await(() -> ShadowDialog.getLatestDialog() != null);
		dialogLogin(3, 4, 5);
		await(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sinaBob.id, d.alice.sinaId);
		assertTrue(DGC.getCurrentPlayer().isSinaBinded);
		await(() -> server.store.areFriends(d.alice, d.carol));
		assertTrue(sinaBob.following.contains(SinaServer.OFFICIAL_ID));
	}

	@Test
	public void settingsSwitchBindsAndUnbindsSina() {
		Dashboard d = new Dashboard(server);
		d.alice.birthday = 0L;
		// Opening Profile with command 0x74 leads straight to EditProfileView, which the next line
		// waits for.
		d.open(() -> d.game.startActivity(new Intent().setClassName(d.game, Profile.class.getName()).putExtra("command", 0x74)));
		View sinaSwitch = d.until(EditProfileView.class).getContentView().findViewById(90);
		Dashboard.tap(sinaSwitch);
		dialogLogin(49, 50, 114);
		// The switch records the bound state in its tag, so the test waits for the tag instead of
		// reading a label.
		await(() -> Boolean.TRUE.equals(sinaSwitch.getTag()));
		assertEquals(sinaBob.id, d.alice.sinaId);

		Dashboard.tap(sinaSwitch);
		// Unbinding needs confirmation in an alert before the tag turns FALSE and Alice's sinaId
		// is cleared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> Boolean.FALSE.equals(sinaSwitch.getTag()));
		assertNull(d.alice.sinaId);
		assertFalse(DGC.getCurrentPlayer().isSinaBinded);
	}

	/** Dashboard → friends tab → 邀请好友 → Sina: the friend list. */
	private static ListView openSinaFriends(Dashboard d) {
		d.open(DGC::showDashboard);
		d.until(HomeView.class);
		d.profile.performTabClicked(Profile.TAB_FRIENDS);
		Dashboard.tap(Dashboard.find(d.until(FriendTabView.class).getContentView(), TextView.class, "邀请好友"));
		Dashboard.tap(d.until(InviteFriendsView.class).getContentView().findViewById(2));
		return (ListView) d.until(SinaFriendListView.class).getContentView().getChildAt(0);
	}

	@Test
	public void invitesAFriendFromTheSecondPageOfSinaFriends() {
		Dashboard d = bindAlice();
		// 21 followed accounts, one more than fit the first load of the list.
		for (int i = 1; i <= 21; i++)
			sinaBob.following.add(SinaServer.addUser(null, null, "Friend" + i, "m").id);
		ListView list = openSinaFriends(d);
		// Row 20 is the last of the 21 rows first shown; clicking it grows the list to 22, after
		// which row 20 is an entry whose invite post must mention Friend21.
		await(() -> list.getCount() == 21);
		list.performItemClick(null, 20, 0);
		await(() -> list.getCount() == 22);
		list.performItemClick(null, 20, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "恭喜您，邀请好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sinaBob.posts.get(0).contains("@Friend21，"));
	}

	@Test
	public void updateSinaStatusBindsSinaFirstThenPostsWithTheBoundAccount() {
		Dashboard d = new Dashboard(server);
		MainActivity game = TestGame.start().get();
		// A one-element array, because the anonymous delegate can only capture effectively final
		// locals.
		int[] updated = { 0 };
		d.signIn(game, new DGCDelegate() {
			public void onSinaStatusUpdated() {
				updated[0]++;
			}
		});
		// Alice is not yet bound, so the call opens the login dialog on the game activity instead
		// of posting.
		DGC.updateSinaStatus("Hello");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SinaWeiboLoginDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == game);
		// Submitting with empty fields only shows a toast and keeps the dialog open.
		dialog.findViewById(114).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		dialogLogin(49, 50, 114);
		// The first callback comes after binding and posting "Hello"; the no-argument call then
		// posts a second message carrying the game's hashtag.
		await(() -> updated[0] == 1);
		assertEquals(sinaBob.id, d.alice.sinaId);
		assertFalse(dialog.isShowing());
		DGC.updateSinaStatus();
		await(() -> updated[0] == 2);
		assertEquals("Hello", sinaBob.posts.get(0));
		assertTrue(sinaBob.posts.get(1).contains("#A+burger#"));
	}

	@Test
	public void sinaFriendListTellsWhenSinaRefusesTheToken() {
		Dashboard d = bindAlice();
		// The stub refuses an unknown token, so the friend list must show its failure text.
		d.alice.sinaToken = "revoked";
		ListView list = openSinaFriends(d);
		await(() -> Dashboard.find(list, TextView.class, "获取好友信息失败") != null);
	}

	@Test
	public void uncompletedRegistrationReopensInsteadOfTheBindDialog() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("sina_reg_uncompleted", true).commit();
		Dashboard d = new Dashboard(server);
		d.open(DGC::showDashboard);
		d.until(HomeView.class);
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dashboard.settle();
		// Exactly one dialog is shown, and it is the registration dialog rather than the bind
		// dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SinaWeiboRegisterDialog);
	}
}
