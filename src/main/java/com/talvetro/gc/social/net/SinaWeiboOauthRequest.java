/*
 * Exchanges a user name and password for an OAuth access token through xAuth. An anonymous
 * SinaWeiboBaseRequest posts the three x_auth fields to the access-token URL, adds them encoded to
 * the base parameters, and parses the form-encoded reply. A reply holding both oauth_token and
 * oauth_token_secret goes to onRetrieveAccessTokenSuccess. A reply missing either value, and any
 * request failure, goes to onRetrieveAccessTokenFail.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gc.OAuthUtils;
import com.talvetro.gc.social.api.SinaWeiboBaseRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博xAuth：用账号和密码直接换取access token
 */
public class SinaWeiboOauthRequest extends BaseOauthRequest {

	private static final String ACCESS_TOKEN_URL = SinaWeiboProx.baseURL + "oauth/access_token";

	public void retrieveAccessTokenByXAuth(final String user, final String pwd,
			final AccessTokenCallback cb) {
		new SinaWeiboBaseRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return ACCESS_TOKEN_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("x_auth_username", user);
				data.put("x_auth_password", pwd);
				data.put("x_auth_mode", "client_auth");
				return data;
			}

			@Override
			protected HashMap<String, String> generateBaseString() {
				// The xAuth fields are added to the inherited base parameters, with each value
				// passed through OAuthUtils.encode, so the base string includes them.
				HashMap<String, String> result = super.generateBaseString();
				for (Map.Entry<String, String> e : getData().entrySet()) {
					result.put(e.getKey(), OAuthUtils.encode(e.getValue()));
				}
				return result;
			}

			@Override
			protected void onSuccess(String response) {
				HashMap<String, String> values = new HashMap<String, String>();
				// Parses a reply such as "oauth_token=t&oauth_token_secret=s" into t and s; a pair
				// with no '=' or a leading '=' is skipped, and a repeated key keeps its last
				// value.
				for (String pair : response.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						values.put(pair.substring(0, i), pair.substring(i + 1));
					}
				}
				String token = values.get("oauth_token");
				String secret = values.get("oauth_token_secret");
				// If either value is missing, the whole raw reply becomes the failure text.
				if (token == null || secret == null) {
					cb.onRetrieveAccessTokenFail(response);
				} else {
					cb.onRetrieveAccessTokenSuccess(token, secret);
				}
			}

			@Override
			public void onFail(String error) {
				// When the error text is JSON with a string "error", only that string is passed
				// on; otherwise the JSONException is swallowed and the text goes through as
				// received.
				try {
					error = new JSONObject(error).getString("error");
				} catch (JSONException e) {
				}
				cb.onRetrieveAccessTokenFail(error);
			}
		}.makeRequest();
	}
}
