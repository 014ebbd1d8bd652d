/*
 * Builds the signing text from the values and keys a JCA HmacMD5 with the key's UTF-8 bytes, then
 * hex-encodes the result through DigestUtils. GeneralSecurityException and
 * UnsupportedEncodingException are rethrown as IllegalStateException.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gc.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 易宝请求的 hmac：各参数值依次相连后的 HMAC-MD5，小写十六进制
 */
public class YeePayDigestUtil {

	public static String getHmac(String[] values, String key) {
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			// Nulls are skipped, so {"a", null, "b"} signs the same text as {"a", "b"}.
			if (value != null)
				text.append(value);
		}
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
			return DigestUtils.hex(mac.doFinal(text.toString().getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
