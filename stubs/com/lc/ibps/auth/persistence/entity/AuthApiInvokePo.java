/*
 * Stand-in for the maker's framework class, which cannot be had here: one API-invoke record,
 * posted as JSON to the authorization server's log.
 */
package com.lc.ibps.auth.persistence.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.Date;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AuthApiInvokePo {

	private String uri;

	private String clientKey;

	private String account;

	private Date createTime;

	private String ip;

	private String status;

	private String cause;

	private String dsAlias;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
}
