package com.talvetro.gc.social.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 新浪微博OAuth工具
 */
public class SinaWeiboOAuthUtils {

	/**
	 * RFC 3986 百分号编码
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
