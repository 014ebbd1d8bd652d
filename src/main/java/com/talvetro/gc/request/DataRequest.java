package com.talvetro.gc.request;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.OAuthUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request whose answer is handed over as a string. The connection runs on its own thread and
 * the callbacks run on the UI thread. A relative path is resolved against the game-center server
 * URL; an absolute one is used as it is. An API request (not the OAuth steps, which carry their
 * own authorization) made while an access token is held is signed with it, unless needOAuth() is
 * false or an Authorization header was set.
 */
public abstract class DataRequest {

	private final HashMap<String, String> mHeaders = new HashMap<String, String>();

	public String getMethod() {
		return "GET";
	}

	public abstract String getPath();

	public abstract HashMap<String, String> getData();

	/**
	 * 1 is the game-center API, 2 its OAuth endpoints; both live under the server URL.
	 */
	protected int getRequestUrlIdentifier() {
		return 1;
	}

	public void onSuccess(String data) {
	}

	public void onFail(String info) {
	}

	public String getPostUrlEncoder() {
		return "UTF-8";
	}

	protected boolean needOAuth() {
		return true;
	}

	/**
	 * When true, an error answer is read as the server's JSON error body.
	 */
	protected boolean parseJsonRequired() {
		return true;
	}

	public void setRequestHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public String getFinalUrl() {
		String path = getPath();
		return path.startsWith("http") ? path : DGCInternal.getInstance().getServerUrl() + "/" + path;
	}

	/**
	 * Hands a successful answer to the subclass; JsonRequest parses it first.
	 */
	protected void deliver(String body) {
		onSuccess(body);
	}

	public void makeRequest() {
		final String method = getMethod();
		final String url = getFinalUrl();
		final String charset = getPostUrlEncoder();
		HashMap<String, String> data = getData();
		DGCInternal internal = DGCInternal.getInstance();
		if (needOAuth() && getRequestUrlIdentifier() != 2 && !mHeaders.containsKey("Authorization")
				&& internal.getAccessToken() != null) {
			mHeaders.put("Authorization", OAuthUtils.generateOAuthHeader(method, url, data,
					internal.getAccessToken(), internal.getAccessTokenSecret()));
		}
		final String query = encode(data, charset);
		new Thread() {
			@Override
			public void run() {
				try {
					boolean get = "GET".equals(method);
					HttpURLConnection connection = (HttpURLConnection) new URL(
							get && query.length() > 0 ? url + "?" + query : url).openConnection();
					connection.setRequestMethod(method);
					for (Map.Entry<String, String> header : mHeaders.entrySet())
						connection.setRequestProperty(header.getKey(), header.getValue());
					if (!get) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + charset);
						OutputStream out = connection.getOutputStream();
						out.write(query.getBytes(charset));
						out.close();
					}
					int code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					String body = in == null ? "" : new String(read(in), "UTF-8");
					post(true, code < 400, code < 400 ? body : errorText(code, body));
				} catch (IOException e) {
					post(false, false, e.toString());
				}
			}
		}.start();
	}

	private void post(final boolean reached, final boolean ok, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				DGCInternal.getInstance().setServerReachable(reached);
				if (ok)
					deliver(text);
				else
					onFail(text);
			}
		});
	}

	private String errorText(int code, String body) {
		if (parseJsonRequired()) {
			try {
				return new JSONObject(body).getString("error");
			} catch (Exception e) {
			}
		}
		return body.length() > 0 ? body : "HTTP " + code;
	}

	static String encode(HashMap<String, String> data, String charset) {
		StringBuilder query = new StringBuilder();
		if (data != null) {
			try {
				for (Map.Entry<String, String> pair : data.entrySet()) {
					if (pair.getValue() == null)
						continue;
					query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getKey(), charset))
							.append('=').append(URLEncoder.encode(pair.getValue(), charset));
				}
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return query.toString();
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
