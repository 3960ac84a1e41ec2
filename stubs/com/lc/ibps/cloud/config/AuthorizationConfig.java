/*
 * Stand-in for the maker's framework class, which cannot be had here: the authorization settings,
 * read from the Spring environment, and the server's endpoint URLs.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AuthorizationConfig {

	@Value("${authorization.url}")
	private String url;

	@Value("${authorization.log-api-invoke-enable:true}")
	private boolean logApiInvokeEnable;

	@Value("${authorization.convert-enabled:false}")
	private boolean convertEnabled;

	public boolean isLogApiInvokeEnable() {
		return logApiInvokeEnable;
	}

	public boolean isConvertEnabled() {
		return convertEnabled;
	}

	public String getHttpAccessTokenUrl() {
		return url + "/oauth/accessToken";
	}

	public String getHttpAccessTokenVerifyUrl() {
		return url + "/oauth/verify";
	}

	public String getHttpAccessTokenVerifyDefaultUrl() {
		return url + "/oauth/verify/default";
	}

	public String getHttpContextUrl() {
		return url + "/oauth/context";
	}

	public String getHttpHasApiGrantUrl() {
		return url + "/api/grant";
	}

	public String getHttpHasAnonymousApiGrantUrl() {
		return url + "/api/grant/anonymous";
	}

	public String getHttpLogApiInvokeUrl() {
		return url + "/log/apiInvoke";
	}
}
