/*
 * Creates an account by adding only the non-null fields to a form map and posting it with the
 * caller's user agent. The Date and Boolean overloads convert their value to a string and pass it
 * to the String overload; that overload and the int one are the only ones that write to the
 * builder. Codes 1, 2, 3 and 6 become IllegalArgumentException, 5 becomes RuntimeException, and
 * others return the response.
 */
package com.ralretia.application.api;

import com.ralretia.application.api.SignUpPB.SignUpResponse;
import com.ralretia.util.ApiHelper;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * This API enable to create a user account
 */
public class SignUpAPI extends ApiHelper
    {
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;

	public SignUpAPI(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public SignUpResponse createAccount(String login, String password, String email, String name, String gender, Date birthdate,String timezone,String avatarURL,
	                Boolean newsletter, String webcard, Boolean auto_login, String userAgent, int partner, String partnerUser, String language) throws IOException, Exception
	{
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();

		params.put("json", "1");
		params.put("v", "3");
		// partner and partner_user are sent only as a pair, based on partnerUser; the int partner
		// is ignored when partnerUser is null.
		if(null != partnerUser)
		    {
			setOptionalParameter("partner",partner, params);
			setOptionalParameter("partner_user", partnerUser, params);
		    }
		
		setOptionalParameter("login", login, params);
		setOptionalParameter("password", password, params);
		setOptionalParameter("email", email, params);
		setOptionalParameter("name", name, params);
		setOptionalParameter("gender", gender, params);
		setOptionalParameter("birthdate", birthdate, params);
		setOptionalParameter("avatar", avatarURL, params);
		setOptionalParameter("newsletter", newsletter, params);
		setOptionalParameter("timezone", timezone, params);
		setOptionalParameter("wc", webcard, params);
		setOptionalParameter("auto_login", auto_login, params);
		setOptionalParameter("language", language, params);

		SignUpResponse response = this.postRequest(serverUrl, SignUpResponse.getDefaultInstance(), registry, params.build(), userAgent);
		
		switch( response.getResult() )
		    {
		    case 1:
		    case 2:
		    case 3:
		    case 6:
		    	throw new IllegalArgumentException( response.getResultStr() );
		    	
			// Unlike the other codes, 5 puts errorData rather than resultStr in the message.
			case 5:
				throw new RuntimeException( response.getErrorData() );

		    default:
			break;
		    }

		return response;
	}
    
	public void setOptionalParameter(String key, Date date, ImmutableMap.Builder<String, String> params)
	{
		// A null date is skipped; otherwise it is formatted as year, month and day joined by
		// hyphens.
		if (date != null) {
			setOptionalParameter(key, DateFormatUtils.format(date, "yyyy-MM-dd"), params);
		}

	}
	
	public void setOptionalParameter(String key, Boolean value, ImmutableMap.Builder<String, String> params)
	{
		// The null test comes before the ternary so a null Boolean is never unboxed; TRUE becomes
		// "1" and FALSE becomes "0".
		if (value != null) {
			setOptionalParameter(key, value ? "1" : "0", params);
		}

	}
	
	public void setOptionalParameter(String key, String value, ImmutableMap.Builder<String, String> params)
	{
		// Guava's builder throws on null values, and build rejects a key added twice, so each key
		// may be set only once.
		if (value != null) {
			params.put(key, value);
		}
	}
	
	public void setOptionalParameter(String key, int value, ImmutableMap.Builder<String, String> params)
	    {
		params.put(key, String.valueOf(value) );
	    }
    }
