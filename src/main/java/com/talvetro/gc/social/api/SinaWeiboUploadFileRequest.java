/*
 * Sends a POST as multipart/form-data. Each entry of getData() becomes a text part, then
 * getUploadData() follows as one file part whose field name and file name are both getUploadKey(),
 * typed by getMIMEType().
 */
package com.talvetro.gc.social.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 带文件的新浪微博请求，以multipart/form-data发送
 */
public abstract class SinaWeiboUploadFileRequest extends SinaWeiboBaseRequest {

	private static final String BOUNDARY = "----SinaWeiboUpload";

	public abstract String getUploadKey();

	public abstract byte[] getUploadData();

	public abstract String getMIMEType();

	public abstract int getParserType();

	@Override
	protected void writeBody(HttpURLConnection conn, HashMap<String, String> data) throws IOException {
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		StringBuilder sb = new StringBuilder();
		// Here data must not be null, since its entrySet is read directly.
		for (Map.Entry<String, String> e : data.entrySet()) {
			sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
					.append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		}
		sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
				.append(getUploadKey()).append("\"; filename=\"").append(getUploadKey())
				.append("\"\r\nContent-Type: ").append(getMIMEType()).append("\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		out.write(getUploadData());
		// The closing boundary ends with --, which marks the last part as finished.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
