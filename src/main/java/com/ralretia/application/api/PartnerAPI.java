/*
 * Links a partner account to a user id by posting form parameters with the caller's user agent,
 * then turns error codes into exceptions. Codes 1, 7, 8 and 9 become IllegalArgumentException and
 * 5 becomes RuntimeException, each carrying the server's result string; any other code returns the
 * response.
 */
package com.ralretia.application.api;

import com.ralretia.application.api.PartnerPB.PartnerResponse;
import com.ralretia.util.ApiHelper;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;

public class PartnerAPI extends ApiHelper
    {
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;

	public PartnerAPI(String serverUrl)
	    {
		this.serverUrl = serverUrl;
	    }

	public PartnerResponse linkAccount(int dowID, int partnerId, String partnerUserId, String password,
	                                       String userAgent) throws IOException, Exception
	    {
		// Guava's ImmutableMap builder rejects null values, so a null password or partnerUserId
		// throws NullPointerException before any request is sent.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();

		params.put("json", "1");
		params.put("sub", "link");
		params.put("user_id", String.valueOf(dowID));
		params.put("password", password);
		params.put("partner", String.valueOf(partnerId));
		params.put("partner_user", partnerUserId);

		PartnerResponse response = this.postRequest(serverUrl, PartnerResponse.getDefaultInstance(), registry, params.build(),
		                                                userAgent);
		
		switch (response.getResult())
		    {
		    case 1:
			throw new IllegalArgumentException(response.getResultStr());
			
		    case 5:
			throw new RuntimeException( response.getResultStr() );

		    case 7:
		    case 8:
		    case 9:
			throw new IllegalArgumentException( response.getResultStr() );

		    default:
			break;
		    }
		
		return response;
	    }
    }
