/*
 * Runs one HTTP call off the main thread. getPath() is the full URL, and getData() supplies the
 * parameters, sent as a query for GET or written by writeBody for POST. Calls under
 * SinaWeiboProx.baseURL carry an OAuth header signed with the consumer secret and the access token
 * held by OAuthConstant. The result, a 2xx body or the error text, reaches onSuccess or onFail
 * through the main-thread handler.
 */
package com.talvetro.gc.social.api;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gc.OAuthUtils;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.social.net.OAuthConstant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 新浪微博请求：在后台线程发出，发往api.t.sina.com.cn的带OAuth签名，结果回到主线程。
 */
public abstract class SinaWeiboBaseRequest {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public abstract String getMethod();

	public abstract String getPath();

	public abstract HashMap<String, String> getData();

	protected abstract void onSuccess(String response);

	public abstract void onFail(String error);

	/**
	 * 签名基串的参数：OAuth参数，子类再加入自己已编码的参数
	 */
	protected HashMap<String, String> generateBaseString() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", SinaWeiboProx.CONSUMER_KEY);
		params.put("oauth_nonce", String.valueOf(System.nanoTime()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		// With no stored access token, the header is signed with the consumer key alone and an
		// empty token secret.
		String token = OAuthConstant.getInstance().getAccessToken();
		if (token != null) {
			params.put("oauth_token", token);
		}
		return params;
	}

	/**
	 * Only the parameters from generateBaseString are signed, with getPath() as the URL, so the
	 * query and body are not in the base string unless a subclass adds them there.
	 */
	private String authorization() {
		return OAuthUtils.sign(getMethod(), getPath(), new TreeMap<String, String>(generateBaseString()),
				SinaWeiboProx.CONSUMER_SECRET, OAuthConstant.getInstance().getAccessTokenSecret());
	}

	private static String query(HashMap<String, String> data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (Map.Entry<String, String> e : data.entrySet()) {
				// Values are percent-encoded, but keys are appended as they are.
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
						.append(OAuthUtils.encode(e.getValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * 写入POST的请求体
	 */
	protected void writeBody(HttpURLConnection conn, HashMap<String, String> data) throws IOException {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(query(data).getBytes("UTF-8"));
	}

	public void makeRequest() {
		final boolean post = "POST".equals(getMethod());
		final HashMap<String, String> data = getData();
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String body;
				try {
					String q = query(data);
					// For GET the query goes on the URL; a POST keeps it for the body.
					String url = getPath() + (post || q.length() == 0 ? "" : "?" + q);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(getMethod());
					if (url.startsWith(SinaWeiboProx.baseURL)) {
						conn.setRequestProperty("Authorization", authorization());
					}
					if (post) {
						conn.setDoOutput(true);
						writeBody(conn, data);
					}
					// Only a 2xx status counts as success; the error stream may be null, which
					// gives an empty failure text.
					ok = conn.getResponseCode() / 100 == 2;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : new String(DataRequest.read(in), "UTF-8");
				} catch (Exception e) {
					// Any exception, including a malformed URL, becomes a failure that carries its
					// message.
					body = String.valueOf(e.getMessage());
				}
				final boolean success = ok;
				final String result = body;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							onSuccess(result);
						} else {
							onFail(result);
						}
					}
				});
			}
		}.start();
	}
}
