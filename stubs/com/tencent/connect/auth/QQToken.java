// Stand-in for Tencent QQ's QQToken (QQ and its servers can't be had here): the signed-in access token.
package com.tencent.connect.auth;

public class QQToken {
	private final String accessToken;

	public QQToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
