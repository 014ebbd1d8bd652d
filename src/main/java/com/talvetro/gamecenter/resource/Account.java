/*
 * Maps the "account" JSON resource and offers the account calls on the server. Every method sends
 * one JsonRequest and hands the caller's callback through. verifyAccount decodes an Account,
 * startSession a Session, and the profile, security and avatar updates a PlayerOptions.
 * eraseAccount passes no resource class and adapts the callback to a no-argument success.
 */
package com.talvetro.gamecenter.resource;

import android.util.Base64;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

/**
 * 当前登录账号：玩家、游戏及其设置
 */
public class Account extends Property {

	public Player player;
	public Game game;
	public Options options;
	public Security security;
	public Sina sina;
	public Channel channel;

	public static interface AccountCallback extends ResultCallback<Account> {
	}

	public static interface UpdateAccountCallback extends ResultCallback<PlayerOptions> {
	}

	public static interface SessionCallBack extends ResultCallback<Session> {
	}

	/**
	 * Each call builds a new PropertyClass whose factory returns a fresh, empty Account.
	 */
	public static PropertyClass getResourceClass() {
		return new PropertyClass(Account.class, "account") {
			@Override
			public Property factory() {
				return new Account();
			}
		};
	}

	public static void verifyAccount(AccountCallback cb) {
		JsonRequest.send("GET", "account/verify", null, getResourceClass(), cb);
	}

	public static void startSession(SessionCallBack cb) {
		JsonRequest.send("POST", "session/start", null, Session.getResourceClass(), cb);
	}

	public static void updateProfile(HashMap<String, String> profile, UpdateAccountCallback cb) {
		JsonRequest.send("POST", "account/update_profile", profile, PlayerOptions.getResourceClass(), cb);
	}

	public static interface AccountEraseCB {
		public void onSuccess();

		public void onFail(String reason);
	}

	/**
	 * pwd is the current password; newPwd and phone may be null; paySecurity is 0 off, 1 on or -1
	 * unchanged.
	 */
	public static void updateSecurity(String pwd, String newPwd, String phone, int paySecurity, UpdateAccountCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("password", pwd);
		data.put("new_password", newPwd);
		data.put("phone", phone);
		// Always sent, so -1 becomes "-1"; a null newPwd or phone is still put as a key with a
		// null value.
		data.put("pay_security", String.valueOf(paySecurity));
		JsonRequest.send("POST", "account/update_security", data, PlayerOptions.getResourceClass(), cb);
	}

	/**
	 * Null data and mime set the default avatar.
	 */
	public static void uploadAvatar(byte[] data, String mime, UpdateAccountCallback cb) {
		HashMap<String, String> form = new HashMap<String, String>();
		// With null data the form stays empty and mime is not sent; NO_WRAP keeps the Base64 on
		// one line, so 3 bytes become 4 characters.
		if (data != null) {
			form.put("avatar", Base64.encodeToString(data, Base64.NO_WRAP));
			form.put("mime", mime);
		}
		JsonRequest.send("POST", "account/upload_avatar", form, PlayerOptions.getResourceClass(), cb);
	}

	public static void eraseAccount(final AccountEraseCB cb) {
		JsonRequest.send("POST", "account/erase", null, null, new ResultCallback<Object>() {
			// The decoded result is dropped; only success or the failure reason reaches cb.
			public void onSuccess(Object result) {
				cb.onSuccess();
			}

			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
