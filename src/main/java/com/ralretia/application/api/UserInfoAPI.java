/*
 * Looks up and updates user account records. Lookups build a GET URL with buildRequest and send it
 * through the inherited generic request; setEmail posts form parameters with PUT. Summary lookups
 * add an empty fields parameter. getInfoSummaryForCredentials picks the lookup from the runtime
 * type of a Credentials object.
 */
package com.ralretia.application.api;

import com.ralretia.application.api.UserInfoPB.UserInfo;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.util.ApiHelper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This API allow to query user's information
 */
public class UserInfoAPI extends ApiHelper
    {
	private static final Logger log = LoggerFactory.getLogger(UserInfoAPI.class);

	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();

	private String serverUrl;

	public UserInfoAPI(String serverUrl)
	    {
		this.serverUrl = serverUrl;
	    }

	protected String buildRequest(String format, Object... parameters)
	    {
		// Lists.asList puts serverUrl ahead of the caller's parameters so that it fills the
		// leading %s. Example: buildRequest("id=%s&fields=", 42) yields serverUrl followed by
		// "?json=1&v=2&id=42&fields=". Any % in format must be a valid specifier, or String.format
		// throws.
		List<Object> args = Lists.asList(serverUrl, parameters);

		return String.format("%s?json=1&v=2&" + format, args.toArray());
	    }

	/**
	 * Get user info for [login].
	 * 
	 * @throws IOException
	 * @throws Exception
	 * **/
	public UserInfo getInfo(String login) throws IOException, Exception
	    {
		log.debug("Retreiving user account from DoW server for {}", login);

		// Encoding happens before formatting, so & or = in a login cannot add extra query
		// parameters.
		String url = buildRequest("login=%s", URLEncoder.encode(login, "UTF-8"));

		return this.<UserInfo>sendRequest(url, UserInfo.getDefaultInstance(), registry);
	    }

	public UserInfo getInfo(String login, String password, boolean hashedPassword) throws IOException, Exception
	    {
		log.debug("Retreiving user account from DoW server for {} with hashed password", login);

		String url;
		// The flag chooses only the parameter name, password_hash or password; the value is
		// encoded the same way either way.
		if (hashedPassword)
		    {
			url = buildRequest("login=%s&password_hash=%s", URLEncoder.encode(login, "UTF-8"),
			                       URLEncoder.encode(password, "UTF-8"));
		    }
		else
		    {
			url = buildRequest("login=%s&password=%s", URLEncoder.encode(login, "UTF-8"),
			                       URLEncoder.encode(password, "UTF-8"));
		    }

		return this.<UserInfo>sendRequest(url, UserInfo.getDefaultInstance(), registry);
	    }

	/**
	 * Get user info summary for [login].
	 * 
	 * @throws IOException
	 * @throws Exception
	 * **/
	public UserInfo getInfoSummary(String login) throws IOException, Exception
	    {
		log.debug("Retreiving user account from DoW server for {}", login);

		// The empty fields= is the only difference from the getInfo(String) request.
		String url = buildRequest("login=%s&fields=", URLEncoder.encode(login, "UTF-8"));

		return this.<UserInfo>sendRequest(url, UserInfo.getDefaultInstance(), registry);
	    }

	public UserInfo getInfoSummary(int user_id) throws IOException, Exception
	    {
		log.debug("Retreiving user account from DoW server for user ID #{}", user_id);

		String url = buildRequest("id=%s&fields=", user_id);

		return this.<UserInfo>sendRequest(url, UserInfo.getDefaultInstance(), registry);
	    }

	public UserInfo getInfoSummary(int partner_id, String partnerUserId) throws IOException, Exception
	    {
		log.debug("Retreiving user account from DoW server for partner #{} user ID {}", partner_id,
		              partnerUserId);

		// partner user id can have characters that need escaping; the encoded value is a format
		// argument, so its % signs stay as they are (sendRequest formats only when given args)
		String url = buildRequest("partner=%d&partner_user=%s&fields=", partner_id,
		                              URLEncoder.encode(partnerUserId, "UTF-8"));

		return this.<UserInfo>sendRequest(url, UserInfo.getDefaultInstance(), registry);
	    }

	public UserInfo setEmail(String login, String hashedPassword, String email, boolean newsletter,
	                             String userAgent) throws IOException, Exception
	    {
		log.debug("Set user account email on DoW server for user {}", login);

		// Null login, hashedPassword or email throws NullPointerException at put, before any
		// request is sent.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("json", "1");
		params.put("v", "3");
		params.put("login", login);
		params.put("password_hash", hashedPassword);
		params.put("email", email);
		params.put("newsletter", newsletter ? "1" : "0");

		// Sent as PUT. Codes 1, 2 and 5 become IllegalArgumentException and 7 becomes
		// RuntimeException, both with the result string; any other code returns the response.
		UserInfo response = this.postRequest(serverUrl, UserInfo.getDefaultInstance(), registry, params.build(),
		                                         userAgent, PostMethod.PUT);

		switch (response.getResult())
		    {
		    case 1:
		    case 2:
		    case 5:
			throw new IllegalArgumentException(response.getResultStr());

		    case 7:
			throw new RuntimeException(response.getResultStr());

		    default:
			break;
		    }

		return response;
	    }

	public UserInfo getInfoSummaryForCredentials(Credentials credentials) throws IOException, Exception
	    {
		// Types are tested in the order session, hashed, user, so an object of more than one type
		// goes to the first match. Null credentials fail every test and then throw
		// NullPointerException from getClass, not IllegalArgumentException.
		if (credentials instanceof SessionCredentials)
		    {
			return getInfoSummary((SessionCredentials) credentials);
		    }
		else if (credentials instanceof HashedCredentials)
		    {
			return getInfoSummary((HashedCredentials) credentials);
		    }
		else if (credentials instanceof UserCredentials)
		    {
			return getInfoSummary((UserCredentials) credentials);
		    }
		else
		    {
			throw new IllegalArgumentException("Unkown type : " + credentials.getClass());
		    }

	    }

	private UserInfo getInfoSummary(UserCredentials credentials) throws IOException, Exception
	    {
		// Only the login is read from the credentials.
		return getInfoSummary(credentials.getLogin());
	    }

	private UserInfo getInfoSummary(HashedCredentials credentials) throws IOException, Exception
	    {
		// Only the login is read, the same as for UserCredentials.
		return getInfoSummary(credentials.getLogin());
	    }

	private UserInfo getInfoSummary(SessionCredentials credentials) throws IOException, Exception
	    {
		// The partner id is held as a string and parsed here, so a non-numeric value throws
		// NumberFormatException; the lookup uses the partner id and the partner user id.
		return getInfoSummary(Integer.parseInt(credentials.getPartnerID()), credentials.getPartnerUserID());
	    }

    }
