package com.lc.ibps.cloud.oauth.client.handler;

import authserver.AuthServer;

import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Runs the authorization server stand-in, and joins the library's Spring context as the example
 * does.
 */
public abstract class AuthServerTestSupport {

	/**
	 * Masked in invoke records as 138****5678; signs in with the password secret.
	 */
	protected static final String ACCOUNT = "13812345678";

	/**
	 * One server for the whole test class, started once, so a test that counts invoke records must
	 * clear them first.
	 */
	protected static AuthServer server;

	protected AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new AuthServer("test-inner-secret", Collections.singletonMap(ACCOUNT, "secret"), Collections.singleton("/api/open/ping"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeContext() {
		// Each test's @Before must set context, or this throws NullPointerException.
		context.close();
		// Reset so a later test on the same thread does not see this test's token and tenant.
		ContextUtil.setCurrentAccessToken(null);
		TenantContext.setCurrentTenantId(null);
	}

	/**
	 * Creates the context with the server's address and inner secret, plus name and value pairs.
	 */
	protected AnnotationConfigApplicationContext open(String... settings) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("authorization.url", server.getUrl());
		properties.put("authorization.inner-secret", "test-inner-secret");
		// Settings come as name, value pairs: open("a", "1") sets a to 1; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < settings.length; i += 2) {
			properties.put(settings[i], settings[i + 1]);
		}
		AnnotationConfigApplicationContext created = new AnnotationConfigApplicationContext();
		// First, so these override any system property of the same name.
		created.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", properties));
		created.scan("com.lc.ibps");
		created.refresh();
		return created;
	}

	/**
	 * Signs the account in with the password grant, and sets its token and tenant as a request
	 * filter would.
	 */
	protected TokenEntity signIn() {
		// Needs context already open; a failed password grant gives null data and a
		// NullPointerException on the next line.
		TokenEntity token = context.getBean(TokenVerify.class).accessToken("password", "client", "client-secret", ACCOUNT, "secret", null, null, null).getData();
		ContextUtil.setCurrentAccessToken(token.getAccessToken());
		TenantContext.setCurrentTenantId("tenant1");
		return token;
	}
}
