/*
 * Builds login, logout, session-check and password-reset requests as a URL template plus an
 * argument array, and sends each one through the local sendRequest with a Session default instance
 * and the shared registry. User-supplied strings are URL-encoded as UTF-8 before they become
 * arguments; numeric ids go in as they are. When the server answers with result 5, the request
 * waits and is repeated, so every call here may block.
 */
package com.ralretia.application.api;

import com.ralretia.application.api.LoginPB.Session;
import com.ralretia.util.ApiHelper;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This API enable to login a user
 */
public class LoginAPI extends ApiHelper
{
	private static Logger log = LoggerFactory.getLogger( LoginAPI.class );

	/**
	 * Shared by every instance of the class; no extensions are added to it here.
	 */
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;

	/**
	 * Each constant's string is sent as the sub query parameter. RESET_PASSWORD serves both reset
	 * methods, which differ only in sending login or email.
	 */
	public enum Actions {
		LOGIN("login_np"),
		LOGIN_WITH_EMAIL("login_email"),
		LOGIN_PARTNER("login_partner"),
		LOGOUT("logout"), 
		CHECK_SESSION("check_session"),
		RESET_PASSWORD("reset");
		
		private String fAction;
		
		private Actions(String action)
		    {
			fAction = action;
		    }
		
		public String value()
		    {
			return fAction;
		    }
		
	}

	public LoginAPI(String serverUrl)
	    {
		this.serverUrl = serverUrl;
	    }

	/**
	 * Login on the server with the specified [username] and [password].
	 * @throws IOException 
	 * @throws Exception 
	 * **/
	public Session login(String username, String password) throws IOException, Exception
	    {
		// The four %s slots are filled in order from args: server URL, action, encoded login and
		// encoded password. URLEncoder.encode throws NullPointerException for a null username or
		// password.
		String url = "%s?json=1&sub=%s&login=%s&password=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.LOGIN.value(), 
											URLEncoder.encode(username, "UTF-8"), 
											URLEncoder.encode(password, "UTF-8") };
		
		return this.sendRequest(url, args , Session.getDefaultInstance() );
	    }
	
	/**
	 * Login on the server with the specified [email] and [password].
	 * @throws IOException 
	 * @throws Exception 
	 * **/
	public Session loginWithEmail(String email, String password) throws IOException, Exception
	    {
		String url = "%s?json=1&sub=%s&email=%s&password=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.LOGIN_WITH_EMAIL.value(),
											URLEncoder.encode(email, "UTF-8"), 
											URLEncoder.encode(password, "UTF-8") };
		
		return this.sendRequest(url, args , Session.getDefaultInstance() );
	    }

	/**
	 * login on the server with partner user id, and nonce
	 */
	public Session loginWithPartner( int partnerId, String partnerUserId, String nonceId, String key) throws IOException, Exception
	    {
		// The partner slot is %d, so it needs an integer argument; partnerId is autoboxed to
		// Integer, which matches.
		String url = "%s?json=1&sub=%s&partner=%d&partner_user=%s&nid=%s&key=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.LOGIN_PARTNER.value(),
											partnerId, 
											URLEncoder.encode(partnerUserId, "UTF-8"),
											URLEncoder.encode(nonceId, "UTF-8"),
											URLEncoder.encode(key, "UTF-8")};
		
		return this.sendRequest(url, args , Session.getDefaultInstance() );
	    }
	
	/**
	 * Generic method to sendRequest and auto paused if flood protection triggered
	 * **/
	public  Session sendRequest(String url, Object[] args , Session defaultInstance ) throws IOException, Exception
	{
	    Session response =  this.<Session>sendRequest(url, defaultInstance, registry, args);
		
		// Result 5 is the flood-protection pause, and errorData must hold a whole number of
		// seconds or Integer.parseInt throws NumberFormatException. With errorData "3" the thread
		// sleeps 3*1000+1000 = 4000 ms, then resends the same request. This repeats while the
		// result stays 5; any other result is returned unchanged.
		while( response.getResult() == 5 ) 
		    {
			String data = response.getErrorData();
			
			int pause = Integer.parseInt( data );
			
			log.debug("Paused by flood protection : {} s",pause);
			
			Thread.sleep( pause*1000+1000 );
			
			response = this.<Session>sendRequest(url, defaultInstance, registry, args);
		    }
		
		return response;
	}

	
	/**
	 * Request and logout for the specified [session]
	 * @throws Exception 
	 * @throws IOException 
	 */
	public void logout(Session session) throws IOException, Exception
	    {
		 logout( session.getUserId(), session.getSesId() );
	    }
	 
	/**
	 * Request and logout for the specified [session]
	 * @throws Exception 
	 * @throws IOException 
	 */
	public void logout(int userID, String sessionID) throws IOException, Exception
	    {
		// The Integer user id prints as plain decimal through %s; only the session id needs
		// encoding. The response is checked only by the flood-protection loop and then dropped, so
		// failure surfaces only as an exception.
		String url = "%s?json=1&sub=%s&rid=%s&S=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.LOGOUT.value(),
											userID, 
											URLEncoder.encode(sessionID, "UTF-8") };
		
		this.sendRequest(url, args , Session.getDefaultInstance() );
	    }

	/**
	 * Same URL shape as logout, but the Session is returned so the caller can read its result.
	 */
	public Session check_session(int userID, String sessionID) throws IOException, Exception
	    {
		String url = "%s?json=1&sub=%s&rid=%s&S=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.CHECK_SESSION.value(),
											userID, 
											URLEncoder.encode(sessionID, "UTF-8") };
		
		return this.sendRequest(url, args , Session.getDefaultInstance() );
	    }
	
	public void resetPassword(String username) throws IOException, Exception
	    {
		String url = "%s?json=1&sub=%s&login=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.RESET_PASSWORD.value(),
											URLEncoder.encode(username,  "UTF-8") };
		
		// The response is dropped, as in logout.
		this.sendRequest(url, args , Session.getDefaultInstance() );
	    }

	public void resetPasswordForEmail(String email) throws IOException, Exception
	    {
		String url = "%s?json=1&sub=%s&email=%s";
		Object[] args = new Object[] {  this.serverUrl, 
											Actions.RESET_PASSWORD.value(),
											URLEncoder.encode(email,  "UTF-8") };
		
		this.sendRequest(url, args , Session.getDefaultInstance() );
	    }

}
