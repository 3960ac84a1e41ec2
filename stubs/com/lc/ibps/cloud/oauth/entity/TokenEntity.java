/*
 * Stand-in for the maker's framework class, which cannot be had here: the token that the
 * authorization server issues.
 */
package com.lc.ibps.cloud.oauth.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class TokenEntity {

	private String accessToken;

	private String refreshToken;

	private long expiresIn;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
