/*
 * Resource for a player's link to an outside social account, keyed "social_connection".
 * unbindSinaAccount posts the Sina id to "social_connections/unbind" and, on success, clears the
 * current player's Sina info in DGCInternal before it tells the caller.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.HashMap;

public class SocialConnection extends Property {

	public static interface SCCallback extends ResultCallback<SocialConnection> {
	}

	public static PropertyClass getResourceClass() {
		return new PropertyClass(SocialConnection.class, "social_connection") {
			@Override
			public Property factory() {
				return new SocialConnection();
			}
		};
	}

	/**
	 * 解除当前玩家与新浪微博账号的绑定
	 */
	public static void unbindSinaAccount(String sinaId, final SCCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sina_id", sinaId);
		// The local Sina info is cleared before cb.onSuccess runs, so code in the caller's
		// callback already sees the account as unbound.
		JsonRequest.send("POST", "social_connections/unbind", data, getResourceClass(), new SCCallback() {
			public void onSuccess(SocialConnection sc) {
				DGCInternal.getInstance().setCurPlayerSinaInfo(null);
				cb.onSuccess(sc);
			}

			// A failure leaves the local Sina info as it was.
			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
