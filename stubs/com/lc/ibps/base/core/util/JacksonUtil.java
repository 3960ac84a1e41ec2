/*
 * Stand-in for the maker's framework class, which cannot be had here: JSON reading with Jackson.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Reads the JSON text as the given type; null for blank input.
	 */
	public static <T> T getDTO(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The field's text, an object or array as its JSON text; null when absent.
	 */
	public static String getString(String json, String field) {
		JsonNode node = getDTO(json, JsonNode.class);
		JsonNode value = node == null ? null : node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		return value.isContainerNode() ? value.toString() : value.asText();
	}
}
