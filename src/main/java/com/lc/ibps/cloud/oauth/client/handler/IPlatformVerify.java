package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * Platform checks against the authorization server: API-invoke logging and grant checks.
 */
public interface IPlatformVerify {

	/**
	 * The account goes out masked and a blank cause as null; nothing is written when
	 * log-api-invoke-enable is false.
	 */
	void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause);

	APIResult<Boolean> anonResult(String appKey, String uri, String httpMethod, String apiPrefix);

	APIResult<Boolean> apiResult(String appKey, String uri, String clientId, String account, String httpMethod, String apiPrefix);

}
