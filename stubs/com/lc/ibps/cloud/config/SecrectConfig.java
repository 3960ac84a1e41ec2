/*
 * Stand-in for the maker's framework class, which cannot be had here: the inner secret that
 * service-to-service calls send to the authorization server.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SecrectConfig {

	@Value("${authorization.inner-secret}")
	private String innerSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}
}
