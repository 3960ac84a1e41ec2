/*
 * Stand-in for the maker's framework class, which cannot be had here: the JSON envelope of every
 * answer of the authorization server. A state of 200 means success.
 */
package com.lc.ibps.cloud.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class APIResult<T> {

	private int state;

	private String message;

	private T data;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
