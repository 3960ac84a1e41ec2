/*
 * Client for token operations against the authorization service: obtaining a token, verifying one
 * with or without context, and fetching a user's context. Each method makes one blocking POST to a
 * URL from AuthorizationConfig, always with the inner secret header from SecrectConfig, then
 * parses the JSON reply into an APIResult. Calls that carry a token send it under two header
 * spellings.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * <pre>
 * 描述：token 验证管理实现
 * </pre>
 */
@Deprecated
public class TokenVerify implements ITokenVerify {
	
	private final static Logger logger = LoggerFactory.getLogger(TokenVerify.class);

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Lazy
	@Autowired
	private SecrectConfig secrectConfig;

	/**
	 * Obtains a token: all eight arguments go into an AccessTokenVo body, and only the inner
	 * secret header is sent because no token is at hand yet. The reply is parsed twice, first as a
	 * raw APIResult and then by extracting its data field and re-parsing it, so data becomes a
	 * typed TokenEntity.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode, String redirectUri) {
		AccessTokenVo vo = new AccessTokenVo(grantType, clientId, clientSecret, username, password, refreshToken, authorizeCode, redirectUri);
		if(logger.isDebugEnabled()) {
			logger.debug("accessTokenUrl =====> {}", authorizationConfig.getHttpAccessTokenUrl());
		}
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenUrl(), vo, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		APIResult<TokenEntity> result = JacksonUtil.getDTO(responseData, APIResult.class);
		String data = JacksonUtil.getString(responseData, "data");
		result.setData(JacksonUtil.getDTO(data, TokenEntity.class));
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public APIResult<String> verify(String accessToken) {
		if(logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyUrl(), nameValuePairs, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken).a("X-Authorization-access-token", accessToken).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId) {
		if(logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyDefaultUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		nameValuePairs.add(new BasicNameValuePair("needContext", String.valueOf(needContext)));
		nameValuePairs.add(new BasicNameValuePair("lightContext", String.valueOf(lightContext)));
		
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyDefaultUrl(), nameValuePairs, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken).a("X-Authorization-access-token", accessToken).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).a("X-Authorization-tenantid", tenantId).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}


	@SuppressWarnings("unchecked")
	@Override
	public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
		if(logger.isDebugEnabled()) {
			logger.debug("request current context all.");
			logger.debug("contextUrl =====> {}", authorizationConfig.getHttpContextUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpContextUrl(), nameValuePairs, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken).a("X-Authorization-access-token", accessToken).a("X-Authorization-tenantid", currentTenantId).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

}
