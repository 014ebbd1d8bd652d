/*
 * Runs the three-legged OAuth exchange and signs API calls. The instance keeps state across the
 * exchange: resolveUnauthorizedRequestTokenResponse stores the request token and secret, and
 * resolveAuthorizedToken stores the authorized token and verifier.
 * generateGetAccessTokenOAuthHeader then signs with the stored secret before resolveAccessToken
 * keeps the access pair. Every header goes through header(), which gathers the oauth_ and form
 * parameters into one sorted map, and then through sign(), which builds the base string, computes
 * the HMAC-SHA1 digest and writes the header.
 */
package com.talvetro.gc;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a (HMAC-SHA1) for the game-center server: builds the signed Authorization headers with
 * the game's consumer key and secret from DGCSettings, and reads the form-encoded token answers.
 */
public class OAuthUtils {

	/**
	 * One shared generator supplies the nonce of every header.
	 */
	private static final SecureRandom sRandom = new SecureRandom();

	private String mUnauthorizedToken;
	private String mUnauthorizedSecret;
	private String mAuthorizedToken;
	private String mVerifier;
	private String mAccessToken;
	private String mAccessTokenSecret;

	public String getAuthorizedRequestToken() {
		return mAuthorizedToken;
	}

	public String getAuthorizedRequestTokenVerifier() {
		return mVerifier;
	}

	public String getUnauthorizedToken() {
		return mUnauthorizedToken;
	}

	public String getUnauthorizedSecret() {
		return mUnauthorizedSecret;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	/**
	 * Each resolve method overwrites both of its fields even for a bad answer, and returns false
	 * when either key is missing.
	 */
	public boolean resolveUnauthorizedRequestTokenResponse(String response) {
		Map<String, String> answer = decodeForm(response);
		mUnauthorizedToken = answer.get("oauth_token");
		mUnauthorizedSecret = answer.get("oauth_token_secret");
		return mUnauthorizedToken != null && mUnauthorizedSecret != null;
	}

	public boolean resolveAuthorizedToken(String response) {
		Map<String, String> answer = decodeForm(response);
		mAuthorizedToken = answer.get("oauth_token");
		mVerifier = answer.get("oauth_verifier");
		return mAuthorizedToken != null && mVerifier != null;
	}

	public boolean resolveAccessToken(String response) {
		Map<String, String> answer = decodeForm(response);
		mAccessToken = answer.get("oauth_token");
		mAccessTokenSecret = answer.get("oauth_token_secret");
		return mAccessToken != null && mAccessTokenSecret != null;
	}

	/**
	 * The value oob asks for the verifier out of band; with no token yet, the signing key ends in
	 * an empty token secret.
	 */
	public String generateGetRequestTokenOAuthHeader(String method, String finalUrl) {
		return header(method, finalUrl, null, null, null, "oauth_callback", "oob");
	}

	/**
	 * Signs the exchange of the authorized request token with its verifier; the key is completed
	 * by the request-token secret of this exchange.
	 */
	public String generateGetAccessTokenOAuthHeader(String method, String finalUrl, String token,
			String verifier) {
		// This must follow resolveUnauthorizedRequestTokenResponse on the same instance; otherwise
		// mUnauthorizedSecret is null and the token half of the key is empty.
		return header(method, finalUrl, null, token, mUnauthorizedSecret, "oauth_verifier", verifier);
	}

	/**
	 * Signs an API call made with an access token; the form parameters are part of the signature.
	 */
	public static String generateOAuthHeader(String method, String url, HashMap<String, String> data,
			String token, String tokenSecret) {
		return header(method, url, data, token, tokenSecret, null, null);
	}

	private static String header(String method, String url, HashMap<String, String> data, String token,
			String tokenSecret, String extraKey, String extraValue) {
		DGCInternal internal = DGCInternal.getInstance();
		TreeMap<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", internal.mSettings.productKey);
		// A fresh random long in hex per header, so two otherwise identical requests still differ.
		oauth.put("oauth_nonce", Long.toHexString(sRandom.nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		// Seconds since the epoch, the unit OAuth timestamps use.
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		if (token != null)
			oauth.put("oauth_token", token);
		if (extraKey != null)
			oauth.put(extraKey, extraValue);

		// Names and values are encoded before insertion, so the TreeMap orders them by encoded
		// name as the base string needs. Data entries with null values are dropped, and a data
		// name equal to an oauth_ name replaces it.
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Map.Entry<String, String> pair : oauth.entrySet())
			all.put(encode(pair.getKey()), encode(pair.getValue()));
		if (data != null) {
			for (Map.Entry<String, String> pair : data.entrySet())
				if (pair.getValue() != null)
					all.put(encode(pair.getKey()), encode(pair.getValue()));
		}
		// The consumer secret comes from the settings; tokenSecret is null for the request-token
		// step.
		return sign(method, url, all, internal.mSettings.productSecret, tokenSecret);
	}

	/**
	 * Signs the sorted, already encoded parameters with the consumer and token secrets, and writes
	 * the oauth_ ones with the signature as the Authorization header.
	 */
	public static String sign(String method, String url, TreeMap<String, String> all, String consumerSecret,
			String tokenSecret) {
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> pair : all.entrySet())
			params.append(params.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
		// The parameter string is encoded again as a whole, so the pairs a=1 and b=2 appear as
		// a%3D1%26b%3D2 in the third part.
		String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(params.toString());
		// The key is both secrets joined by &, with an empty second half when there is no token
		// secret.
		String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		// This adds the signature to the caller's map, so this call changes all. The signature is
		// encoded because Base64 output can hold +, / and =.
		all.put("oauth_signature", encode(hmacSha1(key, base)));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> pair : all.entrySet())
			if (pair.getKey().startsWith("oauth_"))
				header.append(header.length() == 6 ? "" : ", ").append(pair.getKey()).append("=\"")
						.append(pair.getValue()).append('"');
		return header.toString();
	}

	private static String hmacSha1(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the digest on one line, as a header value must be.
			return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RFC 3986 percent-encoding, as OAuth requires.
	 */
	public static String encode(String s) {
		try {
			// URLEncoder does form encoding, and the replaces turn its output into RFC 3986 style:
			// "a b*~" becomes a+b*%7E, then a%20b%2A~.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> decodeForm(String response) {
		HashMap<String, String> answer = new HashMap<String, String>();
		// Pairs without = or with an empty name are skipped, and a repeated name keeps its last
		// value; oauth_token=ab&oauth_token_secret=cd yields both keys.
		for (String pair : response.trim().split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0)
					answer.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return answer;
	}
}
