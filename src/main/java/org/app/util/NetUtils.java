/*
 * Builds an Apache HttpClient whose connect and socket timeouts share one value.
 */
package org.app.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class NetUtils {

	public static HttpClient getHttpClient(int timeout) {
		// timeout is in milliseconds and limits both connecting and waiting for data; each call
		// builds a new client.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
