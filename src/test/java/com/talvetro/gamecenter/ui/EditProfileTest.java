/*
 * Robolectric tests for alice's settings screen, reached through Dashboard.openSettings. Each test
 * types into fields by id, taps a button, then checks the latest toast and the account the server
 * stored. Refused inputs must leave the stored account unchanged; accepted ones must change it and
 * show on the profile.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.gamecenter.ui.Dashboard.find;
import static com.talvetro.gamecenter.ui.Dashboard.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvetro.TestServer;
import com.talvetro.gamecenter.DGC;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Looks the field up directly, without waiting, so it relies on openSettings having already
	 * settled the screen.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void savesNicknameGenderAndBirthdayButRefusesAnEmptyNickname() {
		Dashboard d = new Dashboard(server);
		View edit = d.openSettings().getContentView();
		// An empty nickname is refused with a toast, and the stored nickname stays Alice.
		type(edit, 24, "");
		tap(edit.findViewById(70));
		assertEquals("用户名长度应在1到45字符之间", ShadowToast.getTextOfLatestToast());
		assertEquals("Alice", d.alice.nickname);

		type(edit, 24, "Alicia");
		((Spinner) edit.findViewById(27)).setSelection(2);
		// The birthday text is expected as the start of that day in the system time zone, in epoch
		// milliseconds.
		type(edit, 81, "1990-05-17");
		tap(edit.findViewById(13));
		assertEquals("更新个人信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Alicia", d.alice.nickname);
		assertEquals(2, d.alice.gender);
		assertEquals(LocalDate.of(1990, 5, 17).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				(long) d.alice.birthday);
		// The profile screen shown after saving already carries the new nickname.
		assertEquals("Alicia", Dashboard.text(d.until(ProfileView.class), 161));
	}

	@Test
	public void passwordMustMatchHaveAnAllowedLengthAndFollowTheOldOne() {
		Dashboard d = new Dashboard(server);
		View edit = d.openSettings().getContentView();
		// Both fields hold five characters, which gives the length toast.
		type(edit, 52, "12345");
		type(edit, 54, "12345");
		tap(edit.findViewById(83));
		assertEquals("密码长度必须在6-16之间", ShadowToast.getTextOfLatestToast());
		// Changing only the confirmation to six characters gives the mismatch toast instead; the
		// stored password stays "secret".
		type(edit, 54, "123456");
		tap(edit.findViewById(83));
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("secret", d.alice.password);

		// A wrong old password (field 85) is refused even with matching new ones; the correct one
		// saves newpass1.
		type(edit, 85, "wrong");
		type(edit, 52, "newpass1");
		type(edit, 54, "newpass1");
		tap(edit.findViewById(83));
		assertEquals("更新密码失败，密码错误", ShadowToast.getTextOfLatestToast());
		type(edit, 85, "secret");
		tap(edit.findViewById(83));
		assertEquals("更新密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", d.alice.password);
	}

	@Test
	public void avatarFromTheAlbumIsUploadedAndTheDefaultOneClearsIt() throws IOException {
		Dashboard d = new Dashboard(server);
		View edit = d.openSettings().getContentView();
		tap(edit.findViewById(79));
		Intent pick = shadowOf(d.profile).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		shadowOf(d.profile).receiveResult(pick, Activity.RESULT_OK, photo);
		tap(edit.findViewById(13));
		TestServer.await(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The uploaded avatar's URL must serve something BitmapFactory can decode.
		assertNotNull(BitmapFactory.decodeStream(new URL(d.alice.avatarUrl).openStream()));

		tap(d.until(ProfileView.class).getContentView().findViewById(117));
		edit = d.until(EditProfileView.class).getContentView();
		// Choosing the default avatar (view 78) shows a toast, and saving clears the stored avatar
		// URL to null.
		tap(edit.findViewById(78));
		assertEquals("这是默认头像", ShadowToast.getTextOfLatestToast());
		tap(edit.findViewById(13));
		TestServer.await(() -> d.alice.avatarUrl == null);
	}

	@Test
	public void paySecuritySwitchAndPhoneBindingNeedThePassword() {
		Dashboard d = new Dashboard(server);
		EditProfileView settings = d.openSettings();
		tap(settings.getContentView().findViewById(97));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first EditText takes the password; view 98 confirms and turns pay security
		// on.
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText("secret");
		tap(dialog.findViewById(98));
		assertTrue(d.alice.paySecurityRequired);

		tap(settings.getContentView().findViewById(94));
		View bind = d.until(SetCellphoneView.class).getContentView();
		// On the binding screen the first field takes the phone number and the second the
		// password.
		List<EditText> fields = Dashboard.all(bind, EditText.class);
		fields.get(0).setText("13800138000");
		fields.get(1).setText("secret");
		tap(bind.findViewById(61));
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", d.alice.phone);
		assertNotNull(find(d.until(EditProfileView.class).getContentView(), android.widget.TextView.class,
				"绑定的手机号码:13800138000"));
	}

	@Test
	public void erasingTheAccountLogsOutHereAndOnTheServer() {
		Dashboard d = new Dashboard(server);
		tap(d.openSettings().getContentView().findViewById(99));
		// Confirming the erase finishes the dashboard, logs the player out and leaves alice with
		// no access token on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(d.profile::isFinishing);
		assertFalse(DGC.isPlayerAuthenticated());
		assertTrue(server.server.tokens.values().stream().noneMatch(t -> t.player == d.alice && t.access));
	}

	@Test
	public void switchingAccountOpensTheLogin() {
		Dashboard d = new Dashboard(server);
		// Confirming the switch finishes the dashboard, logs out and starts LoginActivity.
		tap(find(d.openSettings().getContentView(), android.widget.TextView.class, "使用其他用户登录"));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(d.profile.isFinishing());
		assertFalse(DGC.isPlayerAuthenticated());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(d.profile).getNextStartedActivity().getComponent().getClassName());
	}
}
