// Stand-in for Qiniu's UrlSafeBase64 (the Qiniu SDK is replaced here, its cloud can't be reached): URL-safe Base64 with padding.
package com.qiniu.android.utils;

import java.util.Base64;

public final class UrlSafeBase64 {
	public static String encodeToString(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}
}
