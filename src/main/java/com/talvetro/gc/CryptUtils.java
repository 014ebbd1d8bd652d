package com.talvetro.gc;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with key and IV digested from the passphrase, Base64 text. The same
 * input always gives the same text, so stored rows can be looked up by an encrypted value.
 */
public class CryptUtils {

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	public CryptUtils(String passphrase) {
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8"));
			mKey = new SecretKeySpec(key, 0, 16, "AES");
			mIv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(key));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, mKey, mIv);
		return cipher;
	}
}
