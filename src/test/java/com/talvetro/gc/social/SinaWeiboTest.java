package com.talvetro.gc.social;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenbenia.burgeriDream.iDreamLogic;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.LoginActivity;
import com.talvetro.gc.DGCInternal;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.outside.OutsideServer;
import stubs.sina.SinaServer;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboTest {

	@Rule
	public final TestServer server = new TestServer();

	private SinaServer.SinaUser bob;

	@Before
	public void startSina() throws IOException {
		SinaServer.start();
		bob = SinaServer.addUser("bob@sina.com", "bobpass", "Bob", "m");
	}

	@After
	public void stopSina() {
		OutsideServer.stop();
	}

	private static LoginActivity openLogin() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		iDreamLogic.sharediDreamLogic().initializeDream(game);
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		await(() -> login.findViewById(0x64) != null);
		return login;
	}

	private static void sinaLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(0x31)).setText(name);
		((EditText) login.findViewById(0x32)).setText(password);
		login.findViewById(0x72).performClick();
	}

	@Test
	public void sinaAccountLogsIntoTheGameCenter() {
		LoginActivity login = openLogin();
		login.findViewById(0x64).performClick();
		sinaLogin(login, "bob@sina.com", "wrong");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DGC.isPlayerAuthenticated());

		sinaLogin(login, "bob@sina.com", "bobpass");
		await(DGC::isPlayerAuthenticated);
		assertEquals("Bob", DGC.getCurrentPlayer().nickname);
		assertTrue(DGC.getCurrentPlayer().isSinaBinded);
		assertEquals(bob.id, DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
		await(() -> bob.following.contains(SinaServer.OFFICIAL_ID) && bob.posts.size() == 1);
	}
}
