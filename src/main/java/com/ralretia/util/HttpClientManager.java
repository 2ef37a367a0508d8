/*
 * Builds one Apache HttpClient over a pooling connection manager when the class loads, and hands
 * that same instance to every caller, so all requests share one pool of connections.
 */
package com.ralretia.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The HTTP client shared by the web API calls and the image downloads.
 */
public class HttpClientManager {

	private static final HttpClient fInstance = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager())
			.build();

	public static HttpClient getInstance() {
		return fInstance;
	}

}
