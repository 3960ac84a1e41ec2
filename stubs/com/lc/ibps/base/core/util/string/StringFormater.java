/*
 * Stand-in for the maker's framework class, which cannot be had here: string formatting.
 */
package com.lc.ibps.base.core.util.string;

public class StringFormater {

	/**
	 * Masks the middle four digits of an 11-digit mobile number starting with 1; anything else
	 * comes back unchanged.
	 */
	public static String desensitizMobile(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}
}
