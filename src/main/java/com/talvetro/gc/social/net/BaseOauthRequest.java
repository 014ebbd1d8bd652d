/*
 * Base for OAuth requests; its callback reports either a token and secret or a failure text.
 */
package com.talvetro.gc.social.net;

/**
 * 微博OAuth请求
 */
public abstract class BaseOauthRequest {

	public static interface AccessTokenCallback {
		public void onRetrieveAccessTokenSuccess(String token, String secret);

		public void onRetrieveAccessTokenFail(String info);
	}
}
