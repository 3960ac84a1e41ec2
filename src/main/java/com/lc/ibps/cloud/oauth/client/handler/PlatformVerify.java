/*
 * Records API invocations and asks a remote authorization service whether an API call is allowed.
 * logApiInvoke builds an AuthApiInvokePo from its arguments and hands it to the private invoke
 * method, which posts it to the configured log URL. That post happens either inline or through a
 * DisruptorModel whose execution function makes it when the engine runs the event. The grant
 * checks send the caller's parameters and parse the JSON reply into APIResult. Every outbound
 * request uses the same header set: the current access token under two header spellings, the
 * tenant id, and SecrectConfig's inner secret value.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlatformVerify implements IPlatformVerify {

	private static final Logger logger = LoggerFactory.getLogger(PlatformVerify.class);

	/**
	 * Lazily injected, so it may be null. logApiInvoke checks for null only on the Disruptor path,
	 * just before publishing.
	 */
	@Resource
	@Lazy
	protected DisruptorEngine disruptorEngine;

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	/**
	 * Returns with nothing sent when invoke logging is disabled in AuthorizationConfig or the URI
	 * is excluded. uri must be non-null because endsWith is called on it directly.
	 */
	public void logApiInvoke(final String uri, final String clientId, final String account, final String clientIp,
			final String status, final String cause) {
		if (!authorizationConfig.isLogApiInvokeEnable()) {
			return;
		}

		// Suffix match only: "/auth/log/apiInvoke" and "/actuator/health" are skipped, while
		// "/healthz" is still recorded. Requests to the log endpoint itself are therefore never
		// recorded.
		if (uri.endsWith("log/apiInvoke") || uri.endsWith("/health")) {
			return;
		}
		// 手机号脱敏处理
		String realAccount = StringFormater.desensitizMobile(account);

		final AuthApiInvokePo po = new AuthApiInvokePo();
		po.setUri(uri);
		po.setClientKey(clientId);
		po.setAccount(realAccount);
		po.setCreateTime(new Date());
		po.setIp(clientIp);
		po.setStatus(status);
		// A null or blank cause is not copied onto the record.
		if (StringUtil.isNotBlank(cause)) {
			po.setCause(cause);
		}

		// The static flag chooses between publishing an event and posting synchronously on the
		// calling thread.
		if (DisruptorEngine.isDisruptorInvoke()) {
			// 构建模型
			DisruptorModel<ExecutionInput> model = new DisruptorModel<>();

			// The model is already built when this check runs. Returning here drops the record
			// without posting it, whereas the synchronous branch always posts.
			if (disruptorEngine == null) {
				logger.warn("DisruptorEngine is null.");
				return;
			}

			// 定义执行流程
			Function<ExecutionInput, Void> execution = executionInput -> {
				if (BeanUtils.isEmpty(executionInput)) {
					return null;
				}
				String token = executionInput.getAccessToken();
				String tenantId = executionInput.getTenantId();
				AuthApiInvokePo data = executionInput.getAuthApiInvokePo();
				invoke(token, tenantId, data);

				return null;
			};

			// Attaches the caller's current MDC to the event.
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);

			// The data source alias is resolved from the current tenant and provider and set only
			// on this asynchronous path. The synchronous branch posts the record without a
			// dsAlias.
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
			if (StringUtil.isNotBlank(dsAlias)) {
				po.setDsAlias(dsAlias);
			}
			// The access token and tenant id are read now, at publish time, and stored in the
			// input that the execution function later reads.
			model.setExecutionInput(new ExecutionInput(po, ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId()));
			disruptorEngine.publishEvent(model);
		} else {
			invoke(ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId(), po);
		}

	}

	/**
	 * Posts the record to the configured log URL and ignores the response body. The same token is
	 * sent under both the access_token and access-token header names.
	 */
	private void invoke(String token, String tenantId, AuthApiInvokePo data) {

		if (logger.isDebugEnabled()) {
			logger.debug("HttpLogApiInvokeUrl ==> {}.", authorizationConfig.getHttpLogApiInvokeUrl());
		}

		ApacheHttpClient.doPost(authorizationConfig.getHttpLogApiInvokeUrl(), data, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", token)
				.a("X-Authorization-access-token", token).a("X-Authorization-tenantid", tenantId).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
	}

	/**
	 * Carries what the Disruptor execution needs. logApiInvoke uses the three-argument
	 * constructor, so authorizationConfig stays null there, and the execution function never reads
	 * it.
	 */
	public static class ExecutionInput {
		private AuthApiInvokePo authApiInvokePo;

		private AuthorizationConfig authorizationConfig;

		private String accessToken;

		private String tenantId;

		public ExecutionInput() {
		}

		public ExecutionInput(AuthApiInvokePo authApiInvokePo, String accessToken, String tenantId) {
			this.authApiInvokePo = authApiInvokePo;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public ExecutionInput(AuthApiInvokePo authApiInvokePo, AuthorizationConfig authorizationConfig, String accessToken, String tenantId) {
			this.authApiInvokePo = authApiInvokePo;
			this.authorizationConfig = authorizationConfig;
			this.accessToken = accessToken;
			this.tenantId = tenantId;
		}

		public AuthApiInvokePo getAuthApiInvokePo() {
			return authApiInvokePo;
		}

		public void setAuthApiInvokePo(AuthApiInvokePo authApiInvokePo) {
			this.authApiInvokePo = authApiInvokePo;
		}

		public AuthorizationConfig getAuthorizationConfig() {
			return authorizationConfig;
		}

		public void setAuthorizationConfig(AuthorizationConfig authorizationConfig) {
			this.authorizationConfig = authorizationConfig;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getTenantId() {
			return tenantId;
		}

		public void setTenantId(String tenantId) {
			this.tenantId = tenantId;
		}
	}

	/**
	 * Sends the four values as GET query parameters, with the current thread's token and tenant in
	 * the headers.
	 */
	public APIResult<Boolean> anonResult(String appKey, String uri, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasAnonymousApiGrantUrl ==> {}.", authorizationConfig.getHttpHasAnonymousApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);
		String responseData = ApacheHttpClient.doGet(authorizationConfig.getHttpHasAnonymousApiGrantUrl(), paramMap, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		// Unchecked: the Boolean type of data is not enforced by this parse.
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Same check as anonResult, but sent as a POST and with clientId and account added. Here the
	 * account is passed as given, without the mobile masking logApiInvoke applies.
	 */
	public APIResult<Boolean> apiResult(String appKey, String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasApiGrantUrl ==> {}.", authorizationConfig.getHttpHasApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("clientId", clientId);
		paramMap.put("account", account);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);
		String responseData = ApacheHttpClient.doPost(authorizationConfig.getHttpHasApiGrantUrl(), paramMap, null, null,
				ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken())
						.a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-tenantid", TenantContext.getCurrentTenantId())
						.a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

}
