/*
 * Client for a remote OAuth service: each method posts to a URL taken from AuthorizationConfig
 * with SecrectConfig's inner secret header and parses the JSON reply into APIResult. accessToken
 * exchanges grant parameters for a token, the two verify overloads check a token at different
 * endpoints, and requestContext fetches the context for a username. Token and tenant id always
 * come from method arguments rather than from request context.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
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
import org.springframework.stereotype.Component;

@Component
public class TokenVerify implements ITokenVerify {

	private static final Logger logger = LoggerFactory.getLogger(TokenVerify.class);

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	/**
	 * Delegates directly to AuthorizationConfig.
	 */
	public boolean isConvertEnabled() {
		return authorizationConfig.isConvertEnabled();
	}

	/**
	 * All eight values go into one AccessTokenVo posted as the request body. Only the inner secret
	 * header is sent, because no access token exists yet.
	 */
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode,
			String redirectUri) {
		AccessTokenVo vo = new AccessTokenVo(grantType, clientId, clientSecret, username, password, refreshToken, authorizeCode, redirectUri);
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenUrl =====> {}", authorizationConfig.getHttpAccessTokenUrl());
		}

		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenUrl(), vo, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());

		// The first parse cannot type data as TokenEntity. So the data field is pulled out of the
		// raw response and parsed again, so that result.getData() holds a real TokenEntity.
		APIResult<TokenEntity> result = JacksonUtil.getDTO(responseData, APIResult.class);
		String data = JacksonUtil.getString(responseData, "data");
		result.setData(JacksonUtil.getDTO(data, TokenEntity.class));
		return result;
	}

	/**
	 * Sends the token both as the access_token form field and in both header spellings. No tenant
	 * header is sent.
	 */
	public APIResult<String> verify(String accessToken) {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Uses the default verify URL and adds a tenant header. The flags travel as text, e.g.
	 * needContext=true, lightContext=false becomes form fields needContext=true and
	 * lightContext=false.
	 */
	public APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId) {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenVerifyUrl =====> {}", authorizationConfig.getHttpAccessTokenVerifyDefaultUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		nameValuePairs.add(new BasicNameValuePair("needContext", String.valueOf(needContext)));
		nameValuePairs.add(new BasicNameValuePair("lightContext", String.valueOf(lightContext)));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpAccessTokenVerifyDefaultUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).a("X-Authorization-tenantid", tenantId)
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Only username goes in the body; the token and currentTenantId go in the headers. The map
	 * type of data is not checked by the parse, hence the suppressed warning.
	 */
	@SuppressWarnings("unchecked")
	public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
		if (logger.isDebugEnabled()) {
			logger.debug("request current context all.");
			logger.debug("contextUrl =====> {}", authorizationConfig.getHttpContextUrl());
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpContextUrl(), nameValuePairs, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", accessToken)
						.a("X-Authorization-access-token", accessToken).a("X-Authorization-tenantid", currentTenantId).a("X-Authorization-inner", secrectConfig.getInnerSecretValue())
						.build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}
}
