/*
 * Stand-in for the maker's framework class, which cannot be had here: log context helpers.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	/**
	 * A copy of the current thread's MDC; null when it holds nothing.
	 */
	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}
}
