/*
 * Resource for a pop-up notice carrying a type code, text, creation time and link. sync asks
 * "popup_messages" for up to count notices and adapts the generic result callback to SyncCallback,
 * so callers see onNewMessages or onFail.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PopupMessage extends Property {

	public int type;
	public String content;
	public Date created;
	public String link;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(PopupMessage.class, "popup_message") {
			@Override
			public Property factory() {
				return new PopupMessage();
			}
		};
	}

	/**
	 * Narrower callback than ResultCallback, used only by sync; the list goes to onNewMessages.
	 */
	public static interface SyncCallback {
		public void onNewMessages(List<PopupMessage> list);

		public void onFail(String reason);
	}

	/** Up to count messages not fetched before. */
	public static void sync(int count, final SyncCallback cb) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Sent as a decimal string, for example 5 becomes "5"; the range is not checked here.
		data.put("count", String.valueOf(count));
		// The wrapper forwards each outcome to cb, so cb must be non-null when the request
		// completes.
		JsonRequest.send("GET", "popup_messages", data, getResourceClass(), new ResultCallback<List<PopupMessage>>() {
			public void onSuccess(List<PopupMessage> list) {
				cb.onNewMessages(list);
			}

			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}
}
