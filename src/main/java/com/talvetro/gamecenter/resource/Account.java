package com.talvetro.gamecenter.resource;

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
}
