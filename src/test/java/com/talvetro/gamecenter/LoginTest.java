/*
 * Runs the game against the local game-center server from TestServer and checks the login flow
 * from end to end. The game starts a LoginActivity when no stored login is accepted, and the form
 * checks its fields before sending. A good password authenticates DGC and is kept for the next
 * start, while a first login through the other sign-in form asks for a nickname. Logout, a refused
 * token or an unreachable server each leave the player signed out. Views are found by fixed ids,
 * and each step that waits on the network goes through await, which pumps the main looper.
 */
package com.talvetro.gamecenter;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenia.burgeriDream.MainActivity;
import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.ui.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.sina.SinaServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void addAccount() {
		// In every test alice can log in with this password, and her nickname is Alice.
		server.store.addAccount("alice", "secret", "Alice");
	}

	private static Activity startGame() {
		return TestGame.start().get();
	}

	/** The LoginActivity the activity started, once its username form shows. */
	private static LoginActivity openLogin(Activity from) {
		// The game starts the login asynchronously, so the test waits until an intent is queued
		// before taking it.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started activities, so the recorded intent is built into a
		// LoginActivity here.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// The form is added after the activity's own start work, so the test waits for its name
		// field.
		await(() -> login.findViewById(0x21) != null);
		return login;
	}

	private static void submit(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(0x21)).setText(name);
		((EditText) login.findViewById(0x22)).setText(password);
		login.findViewById(0x62).performClick();
	}

	@Test
	public void passwordLoginWelcomesBackAndIsKeptForTheNextStart() {
		LoginActivity login = openLogin(startGame());
		submit(login, "alice", "secret");
		// Waits for the view that appears after a successful login, next to the one holding the
		// nickname.
		await(() -> login.findViewById(0x63) != null);
		assertTrue(DGC.isPlayerAuthenticated());
		assertEquals("Alice", DGC.getCurrentPlayer().nickname);
		assertEquals("Alice", ((TextView) login.findViewById(0x398)).getText().toString());
		login.findViewById(0x63).performClick();
		assertTrue(login.isFinishing());

		// The second start reuses the kept login, so DGC authenticates without starting any
		// activity.
		Activity restarted = startGame();
		await(DGC::isPlayerAuthenticated);
		assertNull(shadowOf(restarted).getNextStartedActivity());
	}

	@Test
	public void refusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = openLogin(startGame());
		// Whitespace-only fields count as empty; each is refused locally with its own toast before
		// anything is sent.
		submit(login, "  ", "secret");
		assertEquals("请输入用户名或手机号码", ShadowToast.getTextOfLatestToast());
		submit(login, "alice", " ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// A wrong password goes to the server; the form comes back with a failure toast, and a
		// retry with the right password still succeeds.
		submit(login, "alice", "wrong");
		await(() -> login.findViewById(0x21) != null);
		assertEquals("登录验证失败 (0x20)", ShadowToast.getTextOfLatestToast());
		assertFalse(DGC.isPlayerAuthenticated());
		submit(login, "alice", "secret");
		await(DGC::isPlayerAuthenticated);
	}

	@Test
	public void firstLoginSetsANicknameFreeAndShortEnough() {
		// Bob exists only on SinaServer, so his first login creates a new account in the store,
		// the second one after alice.
		SinaServer.addUser("bob@sina.com", "bobpass", "Bob", "m");
		LoginActivity login = openLogin(startGame());
		login.findViewById(0x64).performClick();
		((EditText) login.findViewById(0x31)).setText("bob@sina.com");
		((EditText) login.findViewById(0x32)).setText("bobpass");
		login.findViewById(0x72).performClick();
		// On a first login the nickname view becomes an EditText filled with the outside name.
		await(() -> login.findViewById(0x398) instanceof EditText);
		EditText nickname = (EditText) login.findViewById(0x398);
		assertEquals("Bob", nickname.getText().toString());

		// 24 characters are refused although the toast names a limit of 45, so each of these
		// characters must count for more than one unit.
		nickname.setText("汉堡".repeat(12));
		login.findViewById(0x63).performClick();
		assertEquals("用户名长度应在1到45字符之间，修改被忽略", ShadowToast.getTextOfLatestToast());
		nickname.setText("Alice");
		// Alice is taken by the first account, so the server's refusal shows in the view next to
		// the nickname and the login stays open.
		login.findViewById(0x63).performClick();
		await(() -> "该昵称已被使用".equals(((TextView) login.findViewById(0x399)).getText().toString()));

		// A free, short name ends the login and is saved both in DGC and on the server's account
		// at index 1.
		nickname.setText("汉堡王");
		login.findViewById(0x63).performClick();
		await(login::isFinishing);
		assertEquals("汉堡王", DGC.getCurrentPlayer().nickname);
		assertEquals("汉堡王", server.store.accounts.get(1).nickname);
	}

	@Test
	public void menuLogoOpensTheDashboardOrALoginThatOpensItAfter() {
		// signIn leaves a stored token, so the game authenticates without showing a form.
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		MainActivity game = TestGame.start().get();
		await(DGC::isPlayerAuthenticated);
		// Lets the menu appear before the logo at (414, 23) is tapped.
		TestGame.run(3);
		TestGame.tap(game, 414, 23);
		assertEquals("com.talvetro.gamecenter.ui.Profile", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		DGC.logout();
		// Signed out, the same tap opens a login, and once it finishes, Profile is started with
		// command 0x11.
		TestGame.tap(game, 414, 23);
		LoginActivity login = openLogin(game);
		submit(login, "alice", "secret");
		await(login::isFinishing);
		Intent dashboard = shadowOf(login).getNextStartedActivity();
		assertEquals("com.talvetro.gamecenter.ui.Profile", dashboard.getComponent().getClassName());
		assertEquals(0x11, dashboard.getIntExtra("command", 0));
	}

	@Test
	public void logoutEndsTheLoginHereAndOnTheServer() {
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		startGame();
		await(DGC::isPlayerAuthenticated);
		DGC.logout();
		assertFalse(DGC.isPlayerAuthenticated());
		assertNull(DGC.getCurrentPlayer());
		// Logout clears the local state at once, but the server drops the token asynchronously,
		// hence the wait.
		await(() -> server.server.tokens.isEmpty());
		openLogin(startGame());
	}

	@Test
	public void storedTokenRefusedByTheServerIsDroppedForTheLoginScreen() {
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		// With the server's tokens cleared, the stored one is refused on the next start.
		server.server.tokens.clear();
		Activity game = startGame();
		openLogin(game);
		assertFalse(DGC.isPlayerAuthenticated());
		// The refused token is dropped locally too, so a second start shows the form again.
		openLogin(startGame());
	}

	@Test
	public void unreachableServerClosesTheLoginWithANetworkError() {
		// With the server stopped, the start still queues a LoginActivity, which closes itself
		// with a network error toast.
		server.server.stop();
		Activity game = startGame();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		await(login::isFinishing);
		assertEquals("无法连接到乐逗服务器，请检查网络 (0x10)", ShadowToast.getTextOfLatestToast());
	}
}
