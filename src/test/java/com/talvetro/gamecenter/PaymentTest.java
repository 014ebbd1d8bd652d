/*
 * Drives the coin-purchase window of the Profile dashboard against the local game-center server
 * and the payment service started in logIn, with alice signed in through a stored token. Setup
 * clears the shared synchronizer's methods and waits for the game's start to sync them. Every test
 * therefore opens with the server's four methods, except those that clear them again first. The
 * tests cover fetching the method list again, amounts per method, card input checks, and an unpaid
 * order whose message leads to the history of orders.
 */
package com.talvetro.gamecenter;

import static com.talvetro.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbenia.burgeriDream.TestGame;
import com.talvetro.TestServer;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.ui.Dashboard;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.DevSettingsSynchronizer;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.alipay.AlipayServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Rule
	public final TestServer server = new TestServer();

	private Activity mGame;

	@Before
	public void logIn() throws IOException {
		AlipayServer.start();
		server.store.addAccount("alice", "secret", "Alice");
		server.signIn(RuntimeEnvironment.getApplication(), "alice");
		// The synchronizer is a single shared instance, so methods left by an earlier test are
		// cleared before the game's start syncs them.
		DevSettingsSynchronizer.getInstance().setPaymentMethods(null);
		mGame = TestGame.start().get();
		await(DevSettingsSynchronizer.getInstance()::isPaymentMethodsSynced);
	}

	private Profile dashboard() {
		DGC.showDashboard();
		// showDashboard starts Profile through the game activity; Robolectric only records the
		// intent, so the activity is built from it here.
		return Robolectric.buildActivity(Profile.class, shadowOf(mGame).getNextStartedActivity()).setup().get();
	}

	/** Taps the coins in the title bar. */
	private Profile openBeansWindow() {
		Profile profile = dashboard();
		// The coins control is the first clickable TextView under view 222 that has a left
		// compound drawable.
		Dashboard.all(profile.findViewById(222), TextView.class).stream()
				.filter(v -> v.hasOnClickListeners() && v.getCompoundDrawables()[0] != null).findFirst().get().performClick();
		// Runs the work the click posted, so the window exists before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	private static ListView listOf(Activity a, Class<?> type) {
		// A list is picked by the type of its first item, so an empty list or one of another type
		// is skipped, and null comes back until a matching one is filled.
		return Dashboard.all(a.getWindow().getDecorView(), ListView.class).stream()
				.filter(v -> v.getCount() > 0 && type.isInstance(v.getItemAtPosition(0))).findFirst().orElse(null);
	}

	private static void payByAlipay(Profile profile) {
		((Gallery) profile.findViewById(202)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		profile.findViewById(204).performClick();
		await(() -> "充值失败，业务失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void beansWindowListsThePaymentMethodsAgainWhenTheSyncFailed() {
		// Cleared after the sync in setup, so the window opens with an empty gallery and a dialog
		// asking to fetch the list.
		DevSettingsSynchronizer.getInstance().setPaymentMethods(null);
		Profile profile = openBeansWindow();
		Gallery methods = (Gallery) profile.findViewById(202);
		assertEquals(0, methods.getCount());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting fetches again, after which the gallery holds four methods and the amount
		// spinner starts at the first value, 10.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> methods.getCount() == 4);
		assertEquals("10", ((Spinner) profile.findViewById(12)).getSelectedItem());
	}

	@Test
	public void confirmWithoutPaymentMethodsAsksForOneWhenTheSyncFailsAgain() {
		DevSettingsSynchronizer.getInstance().setPaymentMethods(null);
		Profile profile = openBeansWindow();
		// Stopping the server before accepting makes the fetch fail, so with no method chosen,
		// confirm is refused locally.
		server.server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "获取支付列表失败".equals(ShadowToast.getTextOfLatestToast()));
		profile.findViewById(204).performClick();
		assertEquals("充值失败，选择支付方式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachMethodOffersItsOwnAmounts() {
		PaymentMethod[] methods = DevSettingsSynchronizer.getInstance().getPaymentMethods();
		// The synced array is edited in place before the window is built, so the two methods offer
		// 20 and 5 first.
		methods[2].listValues = methods[2].actualValues = new int[] { 20, 200 };
		methods[3].listValues = methods[3].actualValues = new int[] { 5, 500 };
		Profile profile = openBeansWindow();
		// Spinners are gathered from the whole window in view order; the test expects method 2's
		// spinner first and method 3's second.
		List<Spinner> amounts = Dashboard.all(profile.findViewById(202).getRootView(), Spinner.class);
		((Gallery) profile.findViewById(202)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20", amounts.get(0).getSelectedItem());
		((Gallery) profile.findViewById(202)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", amounts.get(1).getSelectedItem());
	}

	@Test
	public void cardOfWrongLengthIsRefusedAndAValidOneGetsTheUnpaidAnswer() {
		Profile profile = openBeansWindow();
		((TextView) profile.findViewById(13)).setText("1234");
		((TextView) profile.findViewById(14)).setText("5678");
		profile.findViewById(204).performClick();
		assertEquals("充值失败，卡号或者密码的位数不正确，请输入正确的卡号和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.messages.isEmpty());

		((TextView) profile.findViewById(13)).setText("12345678901234567");
		((TextView) profile.findViewById(14)).setText("123456789012345678");
		profile.findViewById(204).performClick();
		assertEquals("充值请求已提交，等待耐心服务器响应", ShadowToast.getTextOfLatestToast());
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("充值失败，"));
		assertEquals(3, server.store.messages.get(0).type);
	}

	@Test
	public void alipayOrderIsToldUnpaidAndItsMessageOpensTheHistoryOfOrders() {
		Profile beans = openBeansWindow();
		payByAlipay(beans);
		// The confirm button stays visible after the failed order.
		assertEquals(View.VISIBLE, beans.findViewById(204).getVisibility());
		Profile profile = dashboard();
		// The dashboard lists the new message; clicking its first entry opens the history of
		// orders, whose first row names the chosen method.
		await(() -> listOf(profile, PopupMessage.class) != null);
		listOf(profile, PopupMessage.class).performItemClick(null, 0, 0);
		await(() -> listOf(profile, Payment.class) != null);
		ListView orders = listOf(profile, Payment.class);
		assertEquals("支付宝", ((Payment) orders.getItemAtPosition(0)).name);
	}
}
