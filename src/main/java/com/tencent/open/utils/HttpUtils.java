package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import java.net.ProxySelector;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The SDK's http client, and the encoding of its parameters.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int SOCKET_TIMEOUT_MS = 30000;

	/** A client with the SDK's timeouts that goes through the system's proxy (http.proxyHost, http.proxyPort). */
	@SuppressWarnings("deprecation")
	public static HttpClient getHttpClient(Context context, String appId, String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	/** The bundle's values as k=v&k=v, each URL-encoded in UTF-8. */
	public static String encodeUrl(Bundle bundle) {
		StringBuilder builder = new StringBuilder();
		for (String key : bundle.keySet()) {
			String value = bundle.getString(key);
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
		}
		return builder.toString();
	}
}
