/*
 * Stand-in for the maker's framework class, which cannot be had here: string tests.
 */
package com.lc.ibps.base.core.util.string;

public class StringUtil {

	public static boolean isNotBlank(String s) {
		return s != null && !s.trim().isEmpty();
	}
}
