/*
 * Checks the token calls end to end. Grants give tokens that verify back to the account, the
 * refresh grant replaces the access token, and the default verify and context calls carry the
 * tenant passed in. The convert switch follows its setting, and each failure gives a non-200 state
 * with null data. Each test opens a fresh context, and signIn also binds the token and tenant to
 * the thread.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class TokenVerifyTest extends AuthServerTestSupport {

	private TokenVerify tokenVerify;

	@Before
	public void openContext() {
		context = open();
		tokenVerify = context.getBean(TokenVerify.class);
	}

	@Test
	public void passwordGrantGivesTypedTokenThatVerifies() {
		APIResult<TokenEntity> result = tokenVerify.accessToken("password", "client", "client-secret", ACCOUNT, "secret", null, null, null);

		assertEquals(200, result.getState());
		TokenEntity token = result.getData();
		APIResult<String> verified = tokenVerify.verify(token.getAccessToken());
		assertEquals(200, verified.getState());
		// The data of a successful verify is the account the token was issued to.
		assertEquals(ACCOUNT, verified.getData());
	}

	@Test
	public void refreshGrantGivesNewToken() {
		TokenEntity first = signIn();

		APIResult<TokenEntity> result = tokenVerify.accessToken("refresh_token", "client", "client-secret", null, null, first.getRefreshToken(), null, null);

		assertEquals(200, result.getState());
		// The refreshed access token is new, and it still verifies to the same account.
		assertNotEquals(first.getAccessToken(), result.getData().getAccessToken());
		assertEquals(ACCOUNT, tokenVerify.verify(result.getData().getAccessToken()).getData());
	}

	@Test
	public void verifyWithContextCarriesTenant() {
		TokenEntity token = signIn();

		// With needContext true, the data is the context as JSON text, so the tenant is checked
		// with a text match. The tenant passed here, tenant7, wins over the tenant1 that signIn
		// bound.
		APIResult<String> result = tokenVerify.verify(token.getAccessToken(), true, false, "tenant7");

		assertEquals(200, result.getState());
		assertTrue(result.getData(), result.getData().contains("\"tenantId\":\"tenant7\""));
	}

	@Test
	public void contextAnswersUserAndTenant() {
		TokenEntity token = signIn();

		Map<String, Object> userContext = tokenVerify.requestContext(token.getAccessToken(), ACCOUNT, "tenant7").getData();

		assertEquals(ACCOUNT, userContext.get("username"));
		assertEquals("tenant7", userContext.get("tenantId"));
	}

	@Test
	public void convertEnabledFollowsSetting() {
		// Without the setting, conversion is off.
		assertFalse(tokenVerify.isConvertEnabled());
		// Try-with-resources closes this extra context; the one from openContext is closed after
		// the test.
		try (AnnotationConfigApplicationContext converting = open("authorization.convert-enabled", "true")) {
			assertTrue(converting.getBean(TokenVerify.class).isConvertEnabled());
		}
	}

	@Test
	public void failuresComeBackAsFailingStateWithNoData() {
		APIResult<TokenEntity> wrongPassword = tokenVerify.accessToken("password", "client", "client-secret", ACCOUNT, "wrong", null, null, null);
		assertNotEquals(200, wrongPassword.getState());
		assertNull(wrongPassword.getData());

		APIResult<String> unknownToken = tokenVerify.verify("not-issued");
		assertNotEquals(200, unknownToken.getState());
		assertNull(unknownToken.getData());

		TokenEntity token = signIn();
		// The token belongs to the signed-in account, so asking for another username fails.
		APIResult<Map<String, Object>> otherUser = tokenVerify.requestContext(token.getAccessToken(), "13900000000", "tenant1");
		assertNotEquals(200, otherUser.getState());
		assertNull(otherUser.getData());
	}
}
