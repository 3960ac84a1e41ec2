/*
 * Sends API invocation records and API-grant checks to authorization endpoints over HTTP, using
 * URLs from AuthorizationConfig and an inner secret header from SecrectConfig. logApiInvoke builds
 * an AuthApiInvokePo and either posts it at once through invoke or, when disruptor dispatch is on,
 * wraps it in an ExecutionInput and publishes it to the DisruptorEngine, whose execution later
 * calls invoke. anonResult and apiResult each make one blocking call and parse the JSON reply into
 * an APIResult. Every request carries the current access token under two header spellings, the
 * tenant id and the inner secret.
 */
package com.lc.ibps.cloud.oauth.client.service;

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
import com.lc.ibps.cloud.oauth.client.handler.IPlatformVerify;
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

/**
 * <pre>
 * 描述：服务间平台验证
 * </pre>
 */
@Deprecated
public class PlatformVerify implements IPlatformVerify {

	private final static Logger logger = LoggerFactory.getLogger(PlatformVerify.class);

	/**
	 * Used only on the asynchronous path of logApiInvoke; a null value there drops the record with
	 * a warning instead of falling back to a direct post.
	 */
	@Resource
	@Lazy
	protected DisruptorEngine disruptorEngine;

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Lazy
	@Autowired
	private SecrectConfig secrectConfig;



	/**
	 * Records one API call unless logging is disabled or the path is excluded. uri must be
	 * non-null because endsWith is called on it directly; cause is copied only when it is not
	 * blank, so a blank cause leaves the field unset.
	 */
	@Override
	public void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause) {
		if (!this.authorizationConfig.isLogApiInvokeEnable()) {
			return;
		}
		// Example: /api/log/apiInvoke or /actuator/health returns here and nothing is recorded,
		// while /api/user/health-check does not end with /health and is recorded.
		if (uri.endsWith("log/apiInvoke") || uri.endsWith("/health")) {
			return;
		}
		account = StringFormater.desensitizMobile(account);
		// 业务请求
		AuthApiInvokePo po = new AuthApiInvokePo();
		po.setUri(uri);
		po.setClientKey(clientId);
		po.setAccount(account);
		po.setCreateTime(new Date());
		po.setIp(clientIp);
		po.setStatus(status);
		if (StringUtil.isNotBlank(cause)) {
			po.setCause(cause);
		}

		if (DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<ExecutionInput> model = new DisruptorModel<>();
			if (null == this.disruptorEngine) {
				logger.warn("DisruptorEngine is null.");
				return;
			}
			// The execution runs later inside the engine and takes token, tenant and record only
			// from its input; an empty input is ignored.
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

			// The caller's logging MDC is stored on the model for the deferred execution.
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);

			String tenantId = TenantContext.getCurrentTenantId();

			// The tenant's real data source alias is resolved at publish time and set on the
			// record only when non-blank; otherwise dsAlias stays unset.
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());
			if(StringUtil.isNotBlank(dsAlias)) {
				po.setDsAlias(dsAlias);
			}

			// Token and tenant id are read at publish time and stored in the input, so the event
			// carries this call's values.
			model.setExecutionInput(new ExecutionInput(po, ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId()));
			this.disruptorEngine.publishEvent(model);
		} else {
			// Without disruptor dispatch the post runs synchronously, so the caller waits for the
			// log call.
			invoke(ContextUtil.getCurrentAccessToken(), TenantContext.getCurrentTenantId(), po);
		}
	}

	/**
	 * Posts the record to the configured log URL; the returned response is not read.
	 */
	private void invoke(String token, String tenantId, AuthApiInvokePo data) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpLogApiInvokeUrl ==> {}.", this.authorizationConfig.getHttpLogApiInvokeUrl());
		}
		ApacheHttpClient.doPost(this.authorizationConfig.getHttpLogApiInvokeUrl(), data, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", token).a("X-Authorization-access-token", token).a("X-Authorization-tenantid", tenantId).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
	}

	/**
	 * Carries a record, with the token and tenant id captured at publish time, to the deferred
	 * execution of logApiInvoke.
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
	 * Asks the anonymous-grant endpoint, through a GET with appKey, uri, httpMethod and apiPrefix
	 * as query parameters, whether the API may be called anonymously. The raw APIResult class is
	 * used for parsing, hence the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public APIResult<Boolean> anonResult(String appKey, String uri, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasAnonymousApiGrantUrl ==> {}.", this.authorizationConfig.getHttpHasAnonymousApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);

		String responseData = ApacheHttpClient.doGet(this.authorizationConfig.getHttpHasAnonymousApiGrantUrl(), paramMap, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-tenantid", TenantContext.getCurrentTenantId()).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

	/**
	 * Like anonResult but for an identified caller: clientId and account are added, and the map is
	 * sent as a POST to the API-grant URL instead of a GET.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public APIResult<Boolean> apiResult(String appKey, String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("HttpHasApiGrantUrl ==> {}.", this.authorizationConfig.getHttpHasApiGrantUrl());
		}
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("appKey", appKey);
		paramMap.put("uri", uri);
		paramMap.put("clientId", clientId);
		paramMap.put("account", account);
		paramMap.put("httpMethod", httpMethod);
		paramMap.put("apiPrefix", apiPrefix);

		String responseData = ApacheHttpClient.doPost(this.authorizationConfig.getHttpHasApiGrantUrl(), paramMap, null, null, ApacheHttpClient.HearderBuilder.create().a("X-Authorization-access_token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-access-token", ContextUtil.getCurrentAccessToken()).a("X-Authorization-tenantid", TenantContext.getCurrentTenantId()).a("X-Authorization-inner", secrectConfig.getInnerSecretValue()).build());
		return JacksonUtil.getDTO(responseData, APIResult.class);
	}

}
