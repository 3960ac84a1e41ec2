/*
 * A plain stand-in for the authorization server, which this library only calls and which is not
 * rebuilt here. It serves the paths that AuthorizationConfig builds on the JDK's HTTP server,
 * bound to 127.0.0.1 on a free port, and answers each request from its users, the tokens it issued
 * and its anonymous URIs. A request without the right inner secret header is refused.
 */
package authserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class AuthServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String TOKEN = "X-Authorization-access-token";

	private static final String TENANT = "X-Authorization-tenantid";

	private final String innerSecret;

	private final Map<String, String> users;

	private final Collection<String> anonymousUris;

	private final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<>());

	private final Map<String, String> refreshTokens = Collections.synchronizedMap(new HashMap<>());

	private final List<Map<String, Object>> invokeRecords = new CopyOnWriteArrayList<>();

	private HttpServer server;

	/**
	 * @param users each user's name and password
	 */
	public AuthServer(String innerSecret, Map<String, String> users, Collection<String> anonymousUris) {
		this.innerSecret = innerSecret;
		this.users = users;
		this.anonymousUris = anonymousUris;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		route("/oauth/accessToken", this::accessToken);
		route("/oauth/verify", this::verify);
		route("/oauth/verify/default", this::verifyDefault);
		route("/oauth/context", this::context);
		route("/api/grant", (params, headers) -> {
			String owner = accessTokens.get(headers.getFirst(TOKEN));
			return owner == null ? fail(401, "unknown access token") : ok(owner.equals(params.get("account")));
		});
		route("/api/grant/anonymous", (params, headers) -> ok(anonymousUris.contains(params.get("uri"))));
		route("/log/apiInvoke", (params, headers) -> {
			params.put("tenantId", headers.getFirst(TENANT));
			params.put("accessToken", headers.getFirst(TOKEN));
			invokeRecords.add(params);
			System.out.println("authorization server stand-in kept invoke record " + params);
			return ok(null);
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Map<String, Object>> getInvokeRecords() {
		return invokeRecords;
	}

	public void stop() {
		server.stop(0);
	}

	private void route(String path, BiFunction<Map<String, Object>, Headers, Map<String, Object>> endpoint) {
		server.createContext(path, exchange -> {
			Headers headers = exchange.getRequestHeaders();
			String body = EntityUtils.toString(new InputStreamEntity(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, Object> params = new HashMap<>();
			if (String.valueOf(headers.getFirst("Content-Type")).startsWith("application/json")) {
				params.putAll(MAPPER.readValue(body, Map.class));
			} else {
				String form = body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body;
				for (NameValuePair pair : URLEncodedUtils.parse(form, StandardCharsets.UTF_8)) {
					params.put(pair.getName(), pair.getValue());
				}
			}
			Map<String, Object> answer = innerSecret.equals(headers.getFirst("X-Authorization-inner")) ? endpoint.apply(params, headers) : fail(403, "inner secret refused");
			byte[] bytes = MAPPER.writeValueAsBytes(answer);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private Map<String, Object> accessToken(Map<String, Object> params, Headers headers) {
		Object grantType = params.get("grantType");
		String username;
		if ("password".equals(grantType)) {
			username = (String) params.get("username");
			Object password = params.get("password");
			if (password == null || !password.equals(users.get(username))) {
				return fail(401, "bad username or password");
			}
		} else if ("refresh_token".equals(grantType)) {
			username = refreshTokens.remove(params.get("refreshToken"));
			if (username == null) {
				return fail(401, "unknown refresh token");
			}
		} else {
			return fail(400, "unsupported grant type " + grantType);
		}
		Map<String, Object> token = new LinkedHashMap<>();
		token.put("accessToken", UUID.randomUUID().toString());
		token.put("refreshToken", UUID.randomUUID().toString());
		token.put("expiresIn", 7200);
		accessTokens.put((String) token.get("accessToken"), username);
		refreshTokens.put((String) token.get("refreshToken"), username);
		return ok(token);
	}

	private Map<String, Object> verify(Map<String, Object> params, Headers headers) {
		String username = accessTokens.get(params.get("access_token"));
		return username == null ? fail(401, "unknown access token") : ok(username);
	}

	/**
	 * With needContext, data is the JSON text of the user's context. The stand-in's context holds
	 * only the username and tenant, so lightContext changes nothing.
	 */
	private Map<String, Object> verifyDefault(Map<String, Object> params, Headers headers) {
		Map<String, Object> answer = verify(params, headers);
		if (answer.get("data") != null && "true".equals(params.get("needContext"))) {
			answer.put("data", MAPPER.valueToTree(userContext((String) answer.get("data"), headers)).toString());
		}
		return answer;
	}

	private Map<String, Object> context(Map<String, Object> params, Headers headers) {
		String owner = accessTokens.get(headers.getFirst(TOKEN));
		if (owner == null || !owner.equals(params.get("username"))) {
			return fail(401, "the access token does not belong to " + params.get("username"));
		}
		return ok(userContext(owner, headers));
	}

	private static Map<String, Object> userContext(String username, Headers headers) {
		Map<String, Object> context = new LinkedHashMap<>();
		context.put("username", username);
		context.put("tenantId", headers.getFirst(TENANT));
		return context;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> answer = fail(200, "ok");
		answer.put("data", data);
		return answer;
	}

	private static Map<String, Object> fail(int state, String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("state", state);
		answer.put("message", message);
		return answer;
	}
}
