/*
 * Runs the library end to end against a local authorization server. It starts the server with one
 * account and one anonymous URI, then builds a Spring context whose first property source points
 * at that server, and takes the two verify beans from it. The password grant's refresh token feeds
 * the refresh grant, and the refreshed access token then feeds every later call. The token and
 * tenant are bound to the thread before the platform calls, whose requests the server answers from
 * them. Logging runs once through the running engine and once after it stops, and the records the
 * server kept are printed last.
 */
import authserver.AuthServer;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.PlatformVerify;
import com.lc.ibps.cloud.oauth.client.handler.TokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Does the host application's part: starts the authorization server stand-in, creates the Spring
 * context with the settings, sets the current token and tenant as a request filter would, and
 * calls each job of the library.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String innerSecret = "example-inner-secret";
		String account = "13812345678";
		// The server answers any request whose inner-secret header differs from this value with
		// state 403, so the same value must go into the settings below.
		AuthServer server = new AuthServer(innerSecret, Collections.singletonMap(account, "secret"), Collections.singleton("/api/open/ping"));
		server.start();

		Map<String, Object> settings = new HashMap<>();
		settings.put("authorization.url", server.getUrl());
		settings.put("authorization.inner-secret", innerSecret);
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Added first so these values win over any other property source, and before refresh,
		// which is when the scanned beans read their settings.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", settings));
		context.scan("com.lc.ibps");
		context.refresh();
		TokenVerify tokenVerify = context.getBean(TokenVerify.class);
		PlatformVerify platformVerify = context.getBean(PlatformVerify.class);

		APIResult<TokenEntity> login = tokenVerify.accessToken("password", "example-client", "client-secret", account, "secret", null, null, null);
		print("accessToken(password)", login);
		// The refresh grant needs only the refresh token from the login; the username and password
		// are null here.
		APIResult<TokenEntity> refreshed = tokenVerify.accessToken("refresh_token", "example-client", "client-secret", null, null, login.getData().getRefreshToken(), null, null);
		print("accessToken(refresh_token)", refreshed);
		// Only the refreshed access token is used from here on, so every call below proves the
		// refresh grant gave a working token.
		String token = refreshed.getData().getAccessToken();

		// What the host's request filter does for each request.
		ContextUtil.setCurrentAccessToken(token);
		TenantContext.setCurrentTenantId("tenant1");

		print("verify", tokenVerify.verify(token));
		print("verify(default, needContext)", tokenVerify.verify(token, true, true, "tenant1"));
		print("requestContext", tokenVerify.requestContext(token, account, "tenant1"));
		System.out.println("isConvertEnabled: " + tokenVerify.isConvertEnabled());
		// This URI is the one the server was given as anonymous, so the data is true; the next URI
		// is not listed, so its data is false.
		print("anonResult(/api/open/ping)", platformVerify.anonResult("example-app", "/api/open/ping", "GET", "/api"));
		print("anonResult(/api/orders)", platformVerify.anonResult("example-app", "/api/orders", "GET", "/api"));
		// The grant is true only when the account is the owner of the current token; the next call
		// names another account, so its data is false.
		print("apiResult(" + account + ")", platformVerify.apiResult("example-app", "/api/orders", "example-client", account, "POST", "/api"));
		print("apiResult(13900000000)", platformVerify.apiResult("example-app", "/api/orders", "example-client", "13900000000", "POST", "/api"));

		System.out.println("logApiInvoke through the disruptor engine");
		// While the engine runs, the record is handed to it and posted from its thread, with the
		// token and tenant taken from this thread at call time.
		platformVerify.logApiInvoke("/api/orders", "example-client", account, "127.0.0.1", "200", null);
		// Stopping the engine runs what it holds; from then on the same call posts synchronously.
		context.getBean(DisruptorEngine.class).shutdown();
		System.out.println("logApiInvoke synchronously, no engine running");
		platformVerify.logApiInvoke("/api/orders/1", "example-client", account, "127.0.0.1", "500", "order not found");

		context.close();
		// Both log calls have been posted by now: the first when the engine stopped, the second
		// before its call returned.
		System.out.println("invoke records received: " + server.getInvokeRecords());
		server.stop();
	}

	/**
	 * Spells out a token's three fields; any other data is printed as it is.
	 */
	private static void print(String job, APIResult<?> result) {
		Object data = result.getData();
		if (data instanceof TokenEntity) {
			TokenEntity token = (TokenEntity) data;
			data = "accessToken=" + token.getAccessToken() + ", refreshToken=" + token.getRefreshToken() + ", expiresIn=" + token.getExpiresIn();
		}
		System.out.println(job + ": state=" + result.getState() + ", message=" + result.getMessage() + ", data=" + data);
	}
}
