/*
 * Renders MD5 digests as lowercase hex, two digits per byte.
 */
package com.talvetro.gc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	/**
	 * MD5 摘要的小写十六进制串
	 */
	public static String md5Hex(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 小写十六进制串 */
	public static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
