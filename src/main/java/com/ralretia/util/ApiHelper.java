/*
 * All requests end in execute, which sends through the shared HttpClientManager client, rejects
 * any status but 200, and fills a builder of defaultInstance's type from the UTF-8 JSON body via
 * PB2JSON. sendRequest formats a GET URL; postRequest builds a URL-encoded form and chooses POST
 * or PUT. The registry parameter is accepted by every request method but never read.
 */
package com.ralretia.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.ralretia.util.pbjson.PB2JSON;

/**
 * Base of the web site's API classes: sends a request and reads the JSON answer into a protobuf
 * message of the type of the given default instance.
 */
public class ApiHelper {
	private static final Logger log = LoggerFactory.getLogger(ApiHelper.class);

	/**
	 * How postRequest sends its form.
	 */
	public enum PostMethod {
		POST, PUT
	}

	/**
	 * GET. With args, url is a String.format template that they fill; without, url is sent as it
	 * is, so a % already in it (an encoded value) stays as it is. The registry is not used: JSON
	 * answers carry no extension fields.
	 *
	 * @throws IOException when the server cannot be reached or answers a status other than 200
	 * @throws com.ralretia.util.pbjson.PBJSONException when the answer does not fit the message type
	 */
	protected <T extends Message> T sendRequest(String url, T defaultInstance, ExtensionRegistry registry, Object... args) throws IOException, Exception {
		if (args.length > 0) {
			// E.g. the template "item%d" with 42 gives "item42".
			url = String.format(url, args);
		}
		return execute(new HttpGet(url), defaultInstance);
	}

	/**
	 * POST of params as a form, with userAgent as User-Agent.
	 */
	protected <T extends Message> T postRequest(String url, T defaultInstance, ExtensionRegistry registry, Map<String, String> params, String userAgent) throws IOException, Exception {
		return postRequest(url, defaultInstance, registry, params, userAgent, PostMethod.POST);
	}

	/**
	 * POST or PUT of params as a form, with userAgent as User-Agent.
	 */
	protected <T extends Message> T postRequest(String url, T defaultInstance, ExtensionRegistry registry, Map<String, String> params, String userAgent, PostMethod method) throws IOException, Exception {
		HttpEntityEnclosingRequestBase request = method == PostMethod.PUT ? new HttpPut(url) : new HttpPost(url);
		// Entries go into the form in the map's iteration order; an empty map sends an empty body.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		// Names and values are URL-encoded as UTF-8, so a space is sent as +.
		request.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		// Without a user agent the request keeps whatever header the client adds by default.
		if (userAgent != null) {
			request.setHeader("User-Agent", userAgent);
		}
		return execute(request, defaultInstance);
	}

	@SuppressWarnings("unchecked")
	private <T extends Message> T execute(HttpUriRequest request, T defaultInstance) throws IOException, Exception {
		log.debug("{} {}", request.getMethod(), request.getURI());
		HttpResponse response = HttpClientManager.getInstance().execute(request);
		HttpEntity entity = response.getEntity();
		try {
			// The status is checked inside the try so the finally still drains the entity on an
			// error answer, letting the client reuse or release the connection.
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + request.getURI());
			}
			// A builder of the same message type as defaultInstance, which is why the unchecked
			// cast to T on return holds.
			Message.Builder builder = defaultInstance.newBuilderForType();
			// The reader is closed as soon as parsing ends, even if PB2JSON throws; the entity is
			// still consumed afterwards.
			try (Reader json = new InputStreamReader(entity.getContent(), StandardCharsets.UTF_8)) {
				PB2JSON.jsonToProtobuf(json, builder);
			}
			return (T) builder.build();
		} finally {
			EntityUtils.consumeQuietly(entity);
		}
	}

}
