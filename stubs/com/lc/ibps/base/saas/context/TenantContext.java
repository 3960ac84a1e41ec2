/*
 * Stand-in for the maker's framework class, which cannot be had here: the current request's
 * tenant, bound to the thread by the host's request filter.
 */
package com.lc.ibps.base.saas.context;

public class TenantContext {

	private static final ThreadLocal<String> CURRENT_TENANT_ID = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return CURRENT_TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		CURRENT_TENANT_ID.set(tenantId);
	}
}
