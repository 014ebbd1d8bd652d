/*
 * Contract for a social network backend: authorizing through an activity, reading the current
 * user, other users, friends and friend ids, following someone, and posting a message. Lookups
 * answer through the nested callbacks, each of which adds an onSuccess to RequestCallback's
 * onFail.
 */
package com.talvetro.gc.social.api;

import android.app.Activity;

import java.util.List;

/**
 * 社交网络代理接口
 */
public interface SocialProx {

	public static interface GetUserCallback extends RequestCallback {
		public void onSuccess(User user);
	}

	public static interface GetFriendsCallback extends RequestCallback {
		public void onSuccess(List<User> users);
	}

	public static interface GetFriendIdsCallback extends RequestCallback {
		public void onSuccess(List<String> ids);
	}

	public static interface PostMessageCallback extends RequestCallback {
		public void onSuccess();
	}

	public void authorize(String callbackurl, Activity activity);

	/**
	 * This takes no callback, so its outcome is not reported to the caller.
	 */
	public void createFriendship(String id);

	public void currentUser(GetUserCallback cb);

	public String getAccessTokenURL();

	public String getApiIdentifier();

	public String getApiType();

	public void showUser(String userid, GetUserCallback cb);

	public void getCurUserFriends(String max_id, String count, GetFriendsCallback rcb);

	public void getFriendsIds(GetFriendIdsCallback cb);

	public void postMessage(String message, PostMessageCallback cb);
}
