package com.soldavex.iotc.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding with Base64 (no line breaks) text. The key and the iv are the UTF-8
 * bytes of the given strings cut or zero-padded to 16 bytes, so the same key and iv strings always
 * give the same cipher. A text that cannot be handled (for example one encrypted under another
 * key) gives null.
 */
public class AesUtil {

	private static final String TAG = "AesUtil";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int BLOCK = 16;

	public String encrypt(String key, String iv, String content) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "encrypt failed: " + e);
			return null;
		}
	}

	public String decrypt(String key, String iv, String content) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(content, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "decrypt failed: " + e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(toBlock(key), "AES"), new IvParameterSpec(toBlock(iv)));
		return cipher;
	}

	private static byte[] toBlock(String s) {
		byte[] block = new byte[BLOCK];
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, block, 0, Math.min(b.length, BLOCK));
		return block;
	}
}
