/*
 * Asks a server whether an email address is already in use. The URL template, the server URL and
 * the URL-encoded address are handed to sendRequest, and the reply is parsed into EmailCheck.
 */
package com.ralretia.application.api;

import com.ralretia.util.ApiHelper;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.net.URLEncoder;

public class EmailCheckAPI extends ApiHelper {
	
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;

	public EmailCheckAPI(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public EmailCheckPB.EmailCheck isAlreadyUsed(String email) throws IOException, Exception {
		String url = "%s?json=1&email=%s";
        Object[] args = { serverUrl, URLEncoder.encode(email, "UTF-8") };
		return sendRequest(url, EmailCheckPB.EmailCheck.getDefaultInstance(), registry, args );
	}

}
