/*
 * Checks the platform calls against a local server that keeps each invoke record it receives. Each
 * test starts from an empty record list and a fresh context. Logging tests stop the engine before
 * asserting, so any record handed to the engine has been posted by then. The log tests cover
 * account masking, a dropped blank cause, the data-source alias, the skipped URIs and the off
 * switch. The grant tests check the anonymous answer and the per-account answer.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class PlatformVerifyTest extends AuthServerTestSupport {

	private PlatformVerify platformVerify;

	@Before
	public void openContext() {
		// The server is static and shared by every test, so records from earlier tests are cleared
		// first.
		server.getInvokeRecords().clear();
		context = open();
		platformVerify = context.getBean(PlatformVerify.class);
	}

	private void stopEngine() {
		context.getBean(DisruptorEngine.class).shutdown();
	}

	@Test
	public void logsSynchronouslyWithMaskedAccountAndNoBlankCause() {
		TokenEntity token = signIn();
		// With the engine stopped, the call below posts on this thread before returning.
		stopEngine();

		// A cause of only a space counts as blank and is not sent.
		platformVerify.logApiInvoke("/api/orders", "client", ACCOUNT, "127.0.0.1", "200", " ");

		assertEquals(1, server.getInvokeRecords().size());
		Map<String, Object> record = server.getInvokeRecords().get(0);
		assertEquals("/api/orders", record.get("uri"));
		assertEquals("138****5678", record.get("account"));
		assertEquals(token.getAccessToken(), record.get("accessToken"));
		assertEquals("tenant1", record.get("tenantId"));
		assertNull(record.get("cause"));
		// Posted synchronously, the record carries no data-source alias; only the engine path in
		// the next test has one.
		assertNull(record.get("dsAlias"));
	}

	@Test
	public void logsThroughEngineWithCallersTokenAndTenant() {
		TokenEntity token = signIn();
		assertTrue(DisruptorEngine.isDisruptorInvoke());

		platformVerify.logApiInvoke("/api/orders", "client", ACCOUNT, "127.0.0.1", "500", "failed");
		// Clearing the thread's token and tenant before the engine runs shows that the record
		// keeps the values taken when the call was made.
		ContextUtil.setCurrentAccessToken(null);
		TenantContext.setCurrentTenantId(null);
		// Stopping runs the held work, so the record exists before the asserts.
		stopEngine();

		assertEquals(1, server.getInvokeRecords().size());
		Map<String, Object> record = server.getInvokeRecords().get(0);
		assertEquals("138****5678", record.get("account"));
		assertEquals(token.getAccessToken(), record.get("accessToken"));
		assertEquals("tenant1", record.get("tenantId"));
		assertEquals("failed", record.get("cause"));
		assertEquals("provider_tenant1", record.get("dsAlias"));
	}

	@Test
	public void logSkipsLogAndHealthUrisAndDisabledSetting() {
		signIn();
		stopEngine();
		// Neither the log URI nor the health URI is recorded, and neither is any call from the
		// second context, which has logging switched off.
		platformVerify.logApiInvoke("/gateway/log/apiInvoke", "client", ACCOUNT, "127.0.0.1", "200", null);
		platformVerify.logApiInvoke("/gateway/health", "client", ACCOUNT, "127.0.0.1", "200", null);
		context.close();
		context = open("authorization.log-api-invoke-enable", "false");
		stopEngine();
		context.getBean(PlatformVerify.class).logApiInvoke("/api/orders", "client", ACCOUNT, "127.0.0.1", "200", null);

		assertTrue(server.getInvokeRecords().isEmpty());
	}

	@Test
	public void anonResultGrantsListedUriOnly() {
		assertTrue(platformVerify.anonResult("app", "/api/open/ping", "GET", "/api").getData());
		assertFalse(platformVerify.anonResult("app", "/api/orders", "GET", "/api").getData());
	}

	@Test
	public void apiResultGrantsTokensOwnAccountOnly() {
		signIn();

		assertTrue(platformVerify.apiResult("app", "/api/orders", "client", ACCOUNT, "POST", "/api").getData());
		assertFalse(platformVerify.apiResult("app", "/api/orders", "client", "13900000000", "POST", "/api").getData());
	}
}
