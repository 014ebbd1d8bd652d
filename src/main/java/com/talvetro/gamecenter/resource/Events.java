package com.talvetro.gamecenter.resource;

import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

/**
 * Events the player makes, told to the server (e.g. SHARE_TYPE of an invitation).
 */
public class Events {

	public static interface PostEventCallBack {
		public void onSuccess();

		public void onFail(String reason);
	}

	public static void postEvent(HashMap<String, String> params, final PostEventCallBack cb) {
		JsonRequest.send("POST", "events", params, null, new ResultCallback<Object>() {
			public void onSuccess(Object result) {
				cb.onSuccess();
			}

			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
