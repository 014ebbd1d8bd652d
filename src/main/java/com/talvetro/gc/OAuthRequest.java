/*
 * Drives the three steps of an OAuth-style login against the game server and reports each outcome
 * to a caller-supplied OAuthDelegate. retrieveRequestToken obtains an unauthorized token and
 * secret. One of the two userLogin methods posts that token, with credentials or Sina account
 * data, to get an authorized token and verifier. retrieveAccessToken then exchanges a token and
 * secret for an access token. Every response is parsed through the one shared OAuthUtils, and both
 * the delegate callbacks and the public getters read the token values back from it. requestLogout
 * sends an unauthenticate call whose outcome is ignored.
 */
package com.talvetro.gc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.net.OAuthConstant;

import java.util.HashMap;

public final class OAuthRequest {

	/**
	 * Info string passed to the delegate's fail callbacks when the server answered but its body
	 * could not be resolved, which keeps that case apart from a transport failure whose info comes
	 * from the request itself.
	 */
	public static final String RESOLVE_SERVER_RESPONSE_ERROR = "resolve error";

	private static final String TAG = OAuthRequest.class.getSimpleName();

	/**
	 * Shared parser and Authorization header builder; it holds the token values that the getters
	 * and the delegate callbacks read back.
	 */
	private OAuthUtils mUtils;
	private OAuthDelegate mDelegate;

	/**
	 * The delegate is stored as given and called from every request's callbacks except logout, so
	 * it must be non-null before any such request completes.
	 */
	public OAuthRequest(OAuthDelegate delegate) {
		this.mDelegate = delegate;
		this.mUtils = new OAuthUtils();
	}

	/**
	 * One success and fail pair per login step; a fail method receives either the request's own
	 * failure info or RESOLVE_SERVER_RESPONSE_ERROR.
	 */
	public abstract static class OAuthDelegate {

		public abstract void onRetrieveRequestTokenSuccess(
				String unauthorizedToken, String unauthorizedTokenSecret);

		public abstract void onRetrieveRequestTokenFail(String info);

		public abstract void onRetrieveAccessTokenSuccess(String accessToken,
				String accessTokenSecret);

		public abstract void onRetrieveAccessTokenFail(String info);

		public abstract void onAuthorizeRequestTokenSuccess(
				String authorizedRequestToken, String verifier);

		public abstract void onAuthorizeRequestTokenFail(String info);
	}

	public String getAuthorizedRequestToken() {
		return mUtils.getAuthorizedRequestToken();
	}

	public String getAuthorizedRequestTokenVerifier() {
		return mUtils.getAuthorizedRequestTokenVerifier();
	}

	public String getUnauthorizedRequestToken() {
		return mUtils.getUnauthorizedToken();
	}

	public String getUnauthorizedTokenSecret() {
		return mUtils.getUnauthorizedSecret();
	}

	/**
	 * Sends the device identifier and login verifier to the unauthenticate path; both callbacks
	 * are empty and the response is not parsed as JSON, so the caller learns nothing about the
	 * outcome.
	 */
	public final void requestLogout(String deviceIdentify, String verifier) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_identifier", deviceIdentify);
		params.put("login_verifier", verifier);
		new UpdateRequest() {

			@Override
			public String getPath() {
				return "oauth/unauthenticate";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onFail(String info) {
			}

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}
		}.makeRequest();
	}

	/**
	 * Parses a response into the authorized token and verifier without sending a request; the
	 * boolean result of the parse is discarded.
	 */
	public final void resolveAuthorizedToken(String serverResponseString) {
		mUtils.resolveAuthorizedToken(serverResponseString);
	}

	/**
	 * Final step: no form body is sent, so the token and secret travel only inside the signed
	 * Authorization header.
	 */
	public final void retrieveAccessToken(final String unauthToken,
			final String unauthSecret) {
		DataRequest re = new DataRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return "oauth/access_token";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			protected int getRequestUrlIdentifier() {
				// Same URL identifier, 2, as every other OAuth request in this class.
				return 2;
			}

			@Override
			public void onSuccess(String dataString) {
				// A response that arrives but cannot be resolved is reported through the fail
				// callback with RESOLVE_SERVER_RESPONSE_ERROR rather than as success.
				if (!mUtils.resolveAccessToken(dataString)) {
					mDelegate.onRetrieveAccessTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					mDelegate.onRetrieveAccessTokenSuccess(
							mUtils.getAccessToken(),
							mUtils.getAccessTokenSecret());
				}
			}

			@Override
			public void onFail(String info) {
				mDelegate.onRetrieveAccessTokenFail(info);
			}

		};
		// The header is signed over this same request's method and final URL, so it can only be
		// built once the request object exists, and it has to be set before makeRequest sends it.
		re.setRequestHeader(
				"Authorization",
				mUtils.generateGetAccessTokenOAuthHeader(re.getMethod(),
						re.getFinalUrl(), unauthToken, unauthSecret));
		re.makeRequest();
	}

	/**
	 * First step: no token exists yet, so the header is built from the method and URL alone.
	 */
	public final void retrieveRequestToken() {
		DataRequest re = new DataRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return "oauth/request_token";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			protected int getRequestUrlIdentifier() {
				return 2;
			}

			@Override
			public void onSuccess(String dataString) {
				if (!mUtils.resolveUnauthorizedRequestTokenResponse(dataString)) {
					mDelegate.onRetrieveRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					mDelegate.onRetrieveRequestTokenSuccess(
							mUtils.getUnauthorizedToken(),
							mUtils.getUnauthorizedSecret());
				}
			}

			@Override
			public void onFail(String info) {
				mDelegate.onRetrieveRequestTokenFail(info);
			}

		};
		re.setRequestHeader(
				"Authorization",
				mUtils.generateGetRequestTokenOAuthHeader(re.getMethod(),
						re.getFinalUrl()));
		re.makeRequest();
	}

	/**
	 * Second step with plain credentials: posts the unauthorized token together with login name,
	 * password and device details, and on success hands the authorized token and verifier to the
	 * delegate.
	 */
	public final void userLoginForAuthorizedRequestToken(
			final String unauthRequestToken, final String userId,
			final String userPassword, final int loginType) {
		DataRequest re = new DataRequest() {
			@Override
			protected int getRequestUrlIdentifier() {
				return 2;
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return "oauth/authenticate";
			}

			@Override
			public HashMap<String, String> getData() {
				// The map is rebuilt on each getData call, reading device values from the
				// DGCInternal singleton at that moment.
				DGCInternal internal = DGCInternal.getInstance();
				HashMap<String, String> params = new HashMap<String, String>();
				// A null password or name is left out of the map entirely rather than sent as an
				// empty value.
				if (userPassword != null)
					params.put("login_password", userPassword);
				if (userId != null)
					params.put("login_name", userId);

				params.put("device_resolution", internal.getResolutionAsString());
				params.put("login_type", String.valueOf(loginType));
				params.put("oauth_token", unauthRequestToken);
				params.put("device_identifier",
						internal.getDeviceId());
				params.put("device_model", android.os.Build.MODEL);
				params.put("device_brand", android.os.Build.BRAND);
				params.put("device_system_version",
						android.os.Build.VERSION.RELEASE);

				String channelId = internal.getChannelIdentifier();
				// A missing channel is sent as an empty string, so the channel_id key is always
				// present.
				params.put("channel_id", channelId == null ? "" : channelId);

				params.put("device_cpu_freq", "" + internal.getCpuFre());
				params.put("device_google_account", internal.getAccountInfo());
				params.put("device_number", internal.getPhoneNum());

				return params;
			}

			@Override
			public void onSuccess(String dataString) {
				if (!mUtils.resolveAuthorizedToken(dataString)) {
					mDelegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					mDelegate.onAuthorizeRequestTokenSuccess(
							mUtils.getAuthorizedRequestToken(),
							mUtils.getAuthorizedRequestTokenVerifier());
				}
			}

			@Override
			public void onFail(String info) {
				// Only transport failures get this fixed prefix before the info; a resolve failure
				// in onSuccess passes the bare constant instead.
				mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + info);
			}
		};

		re.makeRequest();
	}

	/**
	 * Second step through a Sina account: the Sina identity and its token and secret take the
	 * place of name and password, while the device fields match the plain login.
	 */
	public final void userLoginForAuthorizedRequestTokenWithSina(
			final String unauthRequestToken, final String sina_id,
			final String sina_avatar_url, final String sina_screen_name,
			final String sina_gender, final int loginType,
			final String sina_token, final String sina_secret) {
		DataRequest re = new DataRequest() {
			@Override
			protected int getRequestUrlIdentifier() {
				return 2;
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return "oauth/authenticate";
			}

			@Override
			public HashMap<String, String> getData() {
				DGCInternal internal = DGCInternal.getInstance();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sina_id", sina_id);
				params.put("sina_avatar_url", sina_avatar_url);
				params.put("sina_screen_name", sina_screen_name);
				params.put("sina_gender", sina_gender);
				params.put("login_type", String.valueOf(loginType));
				params.put("sina_token", sina_token);
				params.put("sina_secret", sina_secret);
				params.put("oauth_token", unauthRequestToken);
				params.put("device_resolution", internal.getResolutionAsString());
				params.put("device_identifier",
						internal.getDeviceId());
				params.put("device_model", android.os.Build.MODEL);
				params.put("device_brand", android.os.Build.BRAND);
				params.put("device_system_version",
						android.os.Build.VERSION.RELEASE);

				String channelId = internal.getChannelIdentifier();
				params.put("channel_id", channelId == null ? "" : channelId);

				params.put("device_cpu_freq", "" + internal.getCpuFre());
				params.put("device_google_account", internal.getAccountInfo());
				params.put("device_number", internal.getPhoneNum());

				return params;
			}

			@Override
			public void onSuccess(String dataString) {
				if (!mUtils.resolveAuthorizedToken(dataString)) {
					mDelegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					mDelegate.onAuthorizeRequestTokenSuccess(
							mUtils.getAuthorizedRequestToken(),
							mUtils.getAuthorizedRequestTokenVerifier());
				}

				// The social steps below run after either delegate callback, whether or not the
				// token resolved.
				OAuthConstant oauth = OAuthConstant.getInstance();
				UpdateInfo updateInfo = DGCInternal.getInstance()
						.getUpdateInfo();
				// A download link is appended only when the update info and its url are both
				// present; otherwise the status ends after the second app name.
				String updateUrl = null;
				if (updateInfo != null && updateInfo.url != null) {
					updateUrl = updateInfo.url;
				}

				oauth.followDreamSky();

				DGCInternal internal = DGCInternal.getInstance();
				// The app label is read from the package manager entry for this application's own
				// package.
				ApplicationInfo appInfo = null;
				try {
					appInfo = internal.getApplicationContext().getPackageManager()
							.getApplicationInfo(
									internal.getApplicationContext()
											.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				String appName = appInfo.loadLabel(internal
						.getApplicationContext().getPackageManager()).toString();

				// Fixed text with the app name inserted twice and the optional link; it is posted
				// through the current weibo client, and Sina friends are imported afterwards.
				String status = "好游戏必须分享！我最近在体验很好玩的#星果互娱##"
						+ appName
						+ "#，并完全沉浸在游戏的美妙乐趣中。一起来，召唤同道中人从幕后现身。#"
						+ appName + "#"
						+ (updateUrl == null ? "" : ("下载地址：" + updateUrl));
				oauth.getCurWeibo().postMessage(status, null);
				oauth.importSinaFriends();
			}

			@Override
			public void onFail(String info) {
				mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + info);
			}
		};

		re.makeRequest();
	}
}
