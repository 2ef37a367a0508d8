/*
 * Fetches a NonceResponse by sending the server URL with json=1 appended through the inherited
 * generic request, using a registry shared by all instances, with no format arguments.
 */
package com.ralretia.application.api;

import com.ralretia.application.api.NoncePB.NonceResponse;
import com.ralretia.util.ApiHelper;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;

public class NonceAPI extends ApiHelper
    {
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;

	public NonceAPI(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}
	
	public NonceResponse getNonce() throws IOException, Exception
	{
		String url = this.serverUrl + "?json=1";
		
		return this.<NonceResponse>sendRequest(url, NonceResponse.getDefaultInstance(), registry );
	}
	
    }
