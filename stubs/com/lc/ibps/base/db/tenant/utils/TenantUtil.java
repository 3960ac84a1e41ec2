/*
 * Stand-in for the maker's framework class, which cannot be had here: the host's tenant data
 * sources.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

public class TenantUtil {

	/**
	 * The host's data-source provider id, from the system property tenant.provider-id.
	 */
	public static String getProviderId() {
		return System.getProperty("tenant.provider-id", "provider");
	}

	public static class TenantSchemaUtil {

		/**
		 * The data-source alias of the tenant under the provider; null for a blank tenant id.
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			return StringUtil.isNotBlank(tenantId) ? providerId + "_" + tenantId : null;
		}
	}
}
