/*
 * Stand-in for the maker's framework class, which cannot be had here: the current request's access
 * token, bound to the thread by the host's request filter.
 */
package com.lc.ibps.base.web.context;

public class ContextUtil {

	private static final ThreadLocal<String> CURRENT_ACCESS_TOKEN = new ThreadLocal<>();

	public static String getCurrentAccessToken() {
		return CURRENT_ACCESS_TOKEN.get();
	}

	public static void setCurrentAccessToken(String accessToken) {
		CURRENT_ACCESS_TOKEN.set(accessToken);
	}
}
