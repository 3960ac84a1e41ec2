/*
 * Stand-in for the maker's framework class, which cannot be had here: HTTP calls through Apache
 * HttpClient. Each answers the response body, or null when the call fails.
 */
package com.lc.ibps.components.httpclient.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheHttpClient {

	private static final Logger logger = LoggerFactory.getLogger(ApacheHttpClient.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	/**
	 * Posts a List of NameValuePair or a Map as a form, any other object as a JSON body.
	 */
	@SuppressWarnings("unchecked")
	public static String doPost(String url, Object params, String charset, Integer timeout, Map<String, String> headers) {
		Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
		HttpPost post = new HttpPost(url);
		if (params instanceof List) {
			post.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) params, cs));
		} else if (params instanceof Map) {
			post.setEntity(new UrlEncodedFormEntity(pairs((Map<String, String>) params), cs));
		} else {
			post.setEntity(new StringEntity(MAPPER.valueToTree(params).toString(), ContentType.APPLICATION_JSON.withCharset(cs)));
		}
		return execute(post, cs, timeout, headers);
	}

	/**
	 * Gets the URL with the map as its query string.
	 */
	public static String doGet(String url, Map<String, String> params, String charset, Integer timeout, Map<String, String> headers) {
		Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
		return execute(new HttpGet(url + "?" + URLEncodedUtils.format(pairs(params), cs)), cs, timeout, headers);
	}

	private static List<NameValuePair> pairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<>();
		params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, value)));
		return pairs;
	}

	private static String execute(HttpRequestBase request, Charset charset, Integer timeout, Map<String, String> headers) {
		if (timeout != null) {
			request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		}
		headers.forEach(request::setHeader);
		try (CloseableHttpResponse response = CLIENT.execute(request)) {
			return EntityUtils.toString(response.getEntity(), charset);
		} catch (IOException e) {
			logger.error("{} {} failed.", request.getMethod(), request.getURI(), e);
			return null;
		}
	}

	/**
	 * Builds a header map; a null value is left out.
	 */
	public static class HearderBuilder {

		private final Map<String, String> headers = new LinkedHashMap<>();

		public static HearderBuilder create() {
			return new HearderBuilder();
		}

		public HearderBuilder a(String name, String value) {
			if (value != null) {
				headers.put(name, value);
			}
			return this;
		}

		public Map<String, String> build() {
			return headers;
		}
	}
}
