/*
 * Encrypts text with DES in ECB mode using the UTF-8 bytes of KEY and returns it as unwrapped
 * Base64.
 */
package com.braravik.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 与服务器约定的加密: DES/ECB/PKCS5Padding, 密钥 KEY, 结果 Base64 */
public class DESUtil {
	public static final String KEY = "bRvk2016";

	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		// ECB with a fixed key is deterministic, so the same input always produces the same output
		// string.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
