/*
 * Process-wide holder of the current weibo proxy, its OAuth request and the access token pair,
 * shared through one eager singleton. setCurWeibo picks the proxy and request from a type string.
 * bindSinaAccount, followDreamSky and importSinaFriends all go through that proxy, so setCurWeibo
 * with the Sina type must run before them. Binding first asks the proxy for the current user, then
 * posts that user's id with the token pair to the game center server. Only after the server
 * accepts does it record the Sina info on the current player.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.ResultCallback;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;

import java.util.HashMap;
import java.util.List;

/**
 * 当前使用的微博及其 access token
 */
public class OAuthConstant {

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * same token state.
	 */
	private static final OAuthConstant sInstance = new OAuthConstant();

	private SocialProx mCurWeibo;
	private BaseOauthRequest mOauthRequest;
	private String mAccessToken;
	private String mAccessTokenSecret;

	public static OAuthConstant getInstance() {
		return sInstance;
	}

	/**
	 * Only the Sina type is recognised; any other string leaves the proxy and request as they
	 * were, which is null if none was ever set.
	 */
	public void setCurWeibo(String type) {
		if (SinaWeiboProx.APITYPE.equals(type)) {
			mCurWeibo = new SinaWeiboProx();
			mOauthRequest = new SinaWeiboOauthRequest();
		}
	}

	/**
	 * The token pair is stored even when the type is not recognised, because the assignments do
	 * not depend on the selection.
	 */
	public void setCurWeibo(String type, String token, String secret) {
		setCurWeibo(type);
		mAccessToken = token;
		mAccessTokenSecret = secret;
	}

	public SocialProx getCurWeibo() {
		return mCurWeibo;
	}

	public BaseOauthRequest getOauthRequest() {
		return mOauthRequest;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	public void setAccessTokenSecret(String secret) {
		mAccessTokenSecret = secret;
	}

	/**
	 * 把当前微博账号绑定到游戏中心账号，成功后它就是当前玩家的新浪微博
	 */
	public void bindSinaAccount(final SocialConnection.SCCallback cb) {
		// Copies the pair now, so the values sent and later stored are those current at this call,
		// even if the setters run before the callbacks arrive.
		final String token = mAccessToken;
		final String secret = mAccessTokenSecret;
		mCurWeibo.currentUser(new SocialProx.GetUserCallback() {
			public void onSuccess(final User user) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("sina_id", user.user_id);
				data.put("sina_token", token);
				data.put("sina_secret", secret);
				JsonRequest.send("POST", "social_connections/bind", data, SocialConnection.getResourceClass(),
						new SocialConnection.SCCallback() {
							public void onSuccess(SocialConnection sc) {
								// Player state changes only after the server accepts the bind, and
								// cb.onSuccess runs last, so it already sees the Sina info and the
								// bound flag.
								Sina sina = new Sina();
								sina.sinaId = user.user_id;
								sina.sinaToken = token;
								sina.sinaSecret = secret;
								DGCInternal.getInstance().setCurPlayerSinaInfo(sina);
								DGCInternal.getInstance().getCurrentPlayer().isSinaBinded = true;
								cb.onSuccess(sc);
							}

							public void onFail(String reason) {
								cb.onFail(reason);
							}
						});
			}

			// A failed user lookup and a failed bind request both reach cb with the reason text
			// unchanged.
			public void onFail(String reason) {
				cb.onFail(reason);
			}
		});
	}

	/**
	 * 关注官方微博
	 */
	public void followDreamSky() {
		// Fire and forget: no callback is passed, so this method never observes whether the follow
		// worked.
		mCurWeibo.createFriendship(SinaWeiboProx.DREAMSKY_ID);
	}

	/**
	 * 把微博关注的人的 id 交给游戏中心服务器
	 */
	public void importSinaFriends() {
		mCurWeibo.getFriendsIds(new SocialProx.GetFriendIdsCallback() {
			public void onSuccess(List<String> ids) {
				HashMap<String, String> data = new HashMap<String, String>();
				// Ids go as one comma-joined value, so ids 11 and 22 become "11,22"; an empty list
				// sends an empty string.
				data.put("sina_ids", android.text.TextUtils.join(",", ids));
				JsonRequest.send("POST", "social_connections/import_friends", data, null, new ResultCallback<Object>() {
					// Both outcomes of both steps are ignored, so the caller gets no signal either
					// way.
					public void onSuccess(Object result) {
					}

					public void onFail(String reason) {
					}
				});
			}

			public void onFail(String reason) {
			}
		});
	}
}
