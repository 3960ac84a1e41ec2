/*
 * Each method wraps its answer in an APIResult: state 200 with data on success, another state with
 * null data on failure, as the tests check.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

/**
 * Token requests, token verification and the user's context from the authorization server.
 */
public interface ITokenVerify {

	/**
	 * Arguments the grant type does not use are passed as null.
	 */
	APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode,
			String redirectUri);

	APIResult<String> verify(String accessToken);

	APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId);

	APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId);

}
