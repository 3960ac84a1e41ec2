/*
 * Stand-in for the maker's framework class, which cannot be had here: a token request, posted as
 * JSON.
 */
package com.lc.ibps.cloud.oauth.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AccessTokenVo {

	private final String grantType;

	private final String clientId;

	private final String clientSecret;

	private final String username;

	private final String password;

	private final String refreshToken;

	private final String authorizeCode;

	private final String redirectUri;

	public AccessTokenVo(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode,
			String redirectUri) {
		this.grantType = grantType;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.username = username;
		this.password = password;
		this.refreshToken = refreshToken;
		this.authorizeCode = authorizeCode;
		this.redirectUri = redirectUri;
	}
}
