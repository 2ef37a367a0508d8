/*
 * Client for a partner account service. Each method builds named parameters: json=1, the partner
 * id and key, the action's sub value, and usually the user id. It sends them through the inherited
 * sendRequest or postRequest, parses the reply into a protobuf message and turns error codes into
 * DowConnectException. The partner id, key, server URL and user agent are fixed at construction.
 * The partner user id is replaced by createAccountForPartnerSession and read by the purchase,
 * sync, update, link and unlink calls. A purchase runs initializePurchase, which returns an id,
 * then finalizePurchase with that id.
 */
package com.ralretia.application.api;

import com.ralretia.store.Cart;
import com.ralretia.store.pb.PBProducts;
import com.ralretia.util.ApiHelper;
import com.ralretia.util.Utilities;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DowConnectAPI extends ApiHelper {
	private static final Logger log = LoggerFactory.getLogger(DowConnectAPI.class);
	
	/**
	 * Error constants returned as part of the data.
	 *
	 */
	public static final int NO_ERROR = 0;
	/**
	 * Codes 1 to 4 are the failures that getConnectionKey, createAccount, openPartnerSession and
	 * createAccountForPartnerSession turn into DowConnectException; those methods let every other
	 * code through.
	 */
	public static final int ERR_CONNECTION = 1;
	public static final int ERR_BADDATA = 2;
	public static final int ERR_BADKEY = 3;
	public static final int ERR_NOACCOUNT = 4;
	
	/**
	 * Informational codes: createAccount returns them as its result instead of throwing, and only
	 * 10 makes it keep the returned password.
	 */
	public static final int INFO_ACCOUNT_CREATED = 10;
	public static final int INFO_ACCOUNT_REUSED = 11;
	
	public static final long OPEN_SESSION_PACE = 100;
	public static final int OPEN_SESSION_TRIES = 20;
	
	/**
	 * Each constant's value() is the string sent as the sub parameter that picks the server
	 * operation, e.g. SET_PASSWORD sends sub=pass_set.
	 */
	public enum Actions {
		OPEN_SESSION("open_session"),
		CREATE_ACCOUNT_FOR_SESSION("create_account_for_session"),
		CREATE_ACCOUNT("create_account"),
		LINK("link"),
		UNLINK("unlink"),
		GET_CONNECTION_KEY("connection_key"),
		SET_PASSWORD("pass_set"),
		GRANT_FEATURES("grant_features"),
		INITIALIZE_PURCHASE("initialize_purchase"),
		FINALIZE_PURCHASE("finalize_purchase"),
		SYNCHRONIZE_PURCHASE("sync_purchases"),
		UPDATE_ACCOUNT("update_account");

		private String fAction;

		private Actions(String action) {
			fAction = action;
		}

		public String value() { return fAction; }
	}

	/**
	 * One registry shared by all instances and passed to every reply parse, so extensions added to
	 * it apply to every request of this class.
	 */
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	/**
	 * The partner id and key are sent as pid and pkey on every request and do not change after
	 * construction.
	 */
	private int fPartnerID;
	private String fPartnerKey;
	private String fServerUrl;
	/**
	 * Set by the constructor and overwritten by createAccountForPartnerSession.
	 * initializePurchase, finalizePurchase, synchronizePurchases, updateAccount, link and unlink
	 * send it as uid, so it must be non-null before those calls or building their parameters
	 * fails.
	 */
	private String fPartnerUserID;
	/**
	 * Null until createAccount receives INFO_ACCOUNT_CREATED.
	 */
	private String fAccountPassword;
	private String userAgent;

	/**
	 * @param serverUrl
	 * @param partnerID
	 * @param partnerKey
	 * @param partnerUserID
	 * @param userAgent
	 */
	public DowConnectAPI(String serverUrl, int partnerID, String partnerKey, String partnerUserID, String userAgent) {
		this.fPartnerID = partnerID;
		this.fPartnerKey = partnerKey;
		this.fServerUrl = serverUrl;
        this.fPartnerUserID = partnerUserID;
        this.userAgent = userAgent;
	}

	/**
	 * Helper to create a full request.
	 * @param action the action for that request
	 * @param serverUrl the server target
	 * @param partnerUserID the current user
	 * @param args specific arguments of the action passed in
	 * @return formatted full request to the server
	 * @throws UnsupportedEncodingException
	 */
	public String buildRequest(Actions action, String serverUrl, String partnerUserID, Object ... args) throws UnsupportedEncodingException {
		// Produces a GET URL such as serverUrl?json=1&pid=7&pkey=K&uid=u%40x&sub=connection_key
		// for user u@x. The key is inserted as it is, while the user id and the action are
		// URL-encoded.
		return String.format("%s?json=1&pid=%d&pkey=%s&uid=%s&sub=%s",
				serverUrl, fPartnerID, fPartnerKey, URLEncoder.encode(partnerUserID, "UTF-8"), 
				URLEncoder.encode(action.value(), "UTF-8"));
	}

	/**
	 * Get connection key for a user.
 	 * @param partnerUserID an unique id for that user
	 * @return the connection key
	 * @throws IOException
	 * @throws Exception
	 */
	@Deprecated
	public String getConnectionKey(String partnerUserID) throws IOException, Exception {
		String url = buildRequest(Actions.GET_CONNECTION_KEY, fServerUrl, partnerUserID);
		// The reply is parsed into LoginConnectionKey using the shared registry.
		DowConnectPB.LoginConnectionKey sessionKey = sendRequest(url,
				DowConnectPB.LoginConnectionKey.getDefaultInstance(), registry);
        
		// Codes 1 to 4 throw; any other code, including 0, returns the sdow field.
		switch (sessionKey.getError()) {
		case ERR_CONNECTION:
		case ERR_BADDATA:
		case ERR_BADKEY:
		case ERR_NOACCOUNT:
			throw new DowConnectException(sessionKey.getError(), sessionKey.getErrorMessage());

		default:
			return sessionKey.getSdow();
		}
	}
	
	public int createAccount(String partnerUserID, String login, String email) throws IOException, Exception {
		return createAccount(partnerUserID, login, email, null);
	}
	
	public int createAccount(String partnerUserID, String login, String email, String avatar) throws IOException, Exception  {
		boolean send_signup_email = false;
		boolean newsletter = false;
		return createAccount(partnerUserID, login, email, avatar, send_signup_email, newsletter);
	}
	
	/**
	 * email and partnerUserID must be non-null. Returns the server code instead of throwing for 0,
	 * 10, 11 or any code outside 1 to 4. After INFO_ACCOUNT_CREATED, getAccountPassword() gives
	 * the new account's password.
	 */
	public int createAccount(String partnerUserID, String login, String email, String avatar, boolean send_signup_email, boolean newsletter) throws IOException, Exception  {
		// Guava's builder rejects null values with NullPointerException, which is why login and
		// avatar are added only when present; the two flags are sent as 1 or 0.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("email", email).
			put("send_signup_email", send_signup_email ? "1" : "0").
			put("newsletter", newsletter ? "1" : "0").
			put("uid", partnerUserID).
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.CREATE_ACCOUNT.value());
		
		if (login != null) {
			params.put("login", login);
		}
		if (avatar != null) {
			params.put("avatar", avatar);
		}
		
		// Posted as a form together with the user agent; the reply is parsed into DowAccount.
		DowConnectPB.DowAccount response = postRequest(fServerUrl,
				DowConnectPB.DowAccount.getDefaultInstance(), registry, params.build(), userAgent);
		
		switch (response.getError()) {
		case ERR_CONNECTION:
		case ERR_BADDATA:
		case ERR_BADKEY:
		case ERR_NOACCOUNT:
			throw new DowConnectException(response.getError(), response.getErrorMessage());
			
		case INFO_ACCOUNT_CREATED:
			// Kept only for a newly created account; a reused account (11) leaves any earlier
			// value in place.
			fAccountPassword = response.getPassword();
			break;
			
		default:
			break;
		}
		
		// For example, a plain success returns 0 and a reused account returns 11.
		return response.getError();
	}
	
	/**
	 * The password of the account the last createAccount created, null before.
	 */
	public String getAccountPassword() {
		return fAccountPassword;
	}

	/**
	 * @param sessionParams the partner session parameters sent to the server
	 * @return result and status code
	 * @throws IOException 
	 * @throws Exception 
	 */
	public DowConnectPB.OpenSessionResponse openPartnerSession(Map<String, String> sessionParams) throws IOException, Exception {

		// putAll runs after the fixed keys, so if sessionParams also holds json, pid, pkey or sub,
		// build() throws IllegalArgumentException for the duplicate key.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.OPEN_SESSION.value()).
			putAll(sessionParams);
		
		DowConnectPB.OpenSessionResponse response = postRequest(fServerUrl,
				DowConnectPB.OpenSessionResponse.getDefaultInstance(), registry, params.build(), userAgent);
		
		// Only codes 1 to 4 throw; any other code comes back inside the response for the caller to
		// inspect.
		switch (response.getError()) {
			case ERR_CONNECTION:
			case ERR_BADDATA:
			case ERR_BADKEY:
			case ERR_NOACCOUNT:
				throw new DowConnectException(response.getError(), response.getErrorMessage());
		}
		
		return response;
	}
	

	
	/**
	 * @param sessionParams the partner session parameters sent to the server
	 * @param login
	 * @param email
	 * @return result and status code
	 * @throws IOException 
	 * @throws Exception 
	 */
	public DowConnectPB.DowAccount createAccountForPartnerSession(Map<String, String> sessionParams, String login, String email) throws IOException, Exception {
		// Same duplicate-key rule as openPartnerSession; a login or email given both here and in
		// sessionParams also makes build() throw.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.CREATE_ACCOUNT_FOR_SESSION.value()).
			putAll(sessionParams);
		
		if (login != null) {
			params.put("login", login);
		}
		if (email != null) {
			params.put("email", email);
		}
		
		DowConnectPB.DowAccount response = postRequest(fServerUrl,
				DowConnectPB.DowAccount.getDefaultInstance(), registry, params.build(), userAgent);
		
		switch (response.getError()) {
		case ERR_CONNECTION:
		case ERR_BADDATA:
		case ERR_BADKEY:
		case ERR_NOACCOUNT:
			throw new DowConnectException(response.getError(), response.getErrorMessage());
		}
		
		// Takes the user id the server assigned, so later purchase, sync, update, link and unlink
		// calls act on this account.
		fPartnerUserID = response.getPartnerUserId();
		return response;
	}
	
	/**
	 * Set password for a partner user id.
	 * @param partnerUserID
	 * @param password
	 * @throws IOException
	 * @throws Exception
	 */
	public void setPassword(String partnerUserID, String password) throws IOException, Exception {
		// Both partnerUserID and password must be non-null for the builder.
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		params.put("uid", partnerUserID).
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.SET_PASSWORD.value()).
			put("password", password);
		
		DowConnectPB.DowConnectResponse dowConnectResponse = postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, params.build(), userAgent);

		// Unlike the account-creation methods, any code but 0 throws here, info codes included.
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				break;
	
			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}
	}
	
	/**
	 * This method can be used by the partner to declare (or synchronise)
	 * the content owned by a game by this user.
	 *
	 * @param partnerUserID
	 * @param features
	 * @throws IOException
	 * @throws Exception
	 */
	public void grantFeatures(String partnerUserID, Set<String> features) throws IOException, Exception {
		// An empty set sends an empty list. Order follows the set's iteration,
		// e.g. {a, b} gives "a,b" or "b,a".
		String featuresList = new String();
		
		for (String feature : features) {
			featuresList += feature + ",";
		}
		
		// Strips the last ,
		if (!featuresList.isEmpty()) {
			featuresList = featuresList.substring(0, featuresList.length()-1);
		}
		
		grantFeatures(partnerUserID, featuresList);
	}
	
	/**
	 * This method can be used by the partner to declare (or synchronise)
	 * the content owned by a game by this user.
	 *
	 * @param partnerUserID
	 * @param featuresList
	 * @throws IOException
	 * @throws Exception
	 */
	public void grantFeatures(String partnerUserID, String featuresList) throws IOException, Exception {
		ImmutableMap.Builder<String, String> params = new ImmutableMap.Builder<String, String>();
		// The whole comma-joined list travels in one features parameter; a null list or user id
		// fails when the map is built.
		params.put("features", featuresList).
			put("uid", partnerUserID).
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.GRANT_FEATURES.value());
		
		DowConnectPB.DowConnectResponse response = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, params.build(), userAgent);
		
		// Any non-zero code throws, so a normal return means the server accepted the list.
		switch (response.getError()) {
			case NO_ERROR :
				break;
	
			default:
				throw new DowConnectException(response.getError(), response.getErrorMessage());
		}
	}
	
	public long initializePurchase(String partnerData, Cart cart, String language) throws IOException, Exception {
		// The user is the stored fPartnerUserID, not a parameter, so it must already be set.
		log.debug("Initializing purchase for user {} using language {}", this.fPartnerUserID, language);
		log.debug("Initializing purchase details : partnerData {}, cart {}", partnerData, cart);
		
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		parameters.put("uid", fPartnerUserID).
		put("json", "1").
		put("pid", Integer.toString(fPartnerID)).
		put("pkey", fPartnerKey).
		put("sub", Actions.INITIALIZE_PURCHASE.value());
		
	    // The cart is turned into a JSON document and sent as purchase_data.
	    String jsonData = buildInitializePurchaseRequestData(language, cart, partnerData);
		parameters.put("purchase_data", jsonData);
		
		DowConnectPB.InitializePurchaseResponse dowConnectResponse = (DowConnectPB.InitializePurchaseResponse) postRequest(fServerUrl,
				DowConnectPB.InitializePurchaseResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		switch (dowConnectResponse.getError()) {
		case NO_ERROR :
			// The purchase id returned here is the value finalizePurchase expects as
			// transactionID.
			return dowConnectResponse.getPurchaseId();

		default:
			throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}
	}

	/**
	 * Builds the JSON purchase data sent with an initialize purchase request.
	 * 
	 * @param language
	 * @param cart
	 * @param partnerData
	 * @return the purchase data as JSON
	 * 
	 */
	public String buildInitializePurchaseRequestData(String language, Cart cart, String partnerData) throws IOException, PBJSONException {
		DowConnectPB.PurchaseData.Builder purchase = DowConnectPB.PurchaseData.newBuilder();
		purchase.setLanguage(language);
		// The currency is sent as the name() of the store's currency value.
		purchase.setCurrency(cart.getStore().getCurrency().name());
		purchase.setPartnerData(partnerData);

		// Each entry in the order list becomes its own product line with quantity 1, so the same
		// product ordered twice gives two lines with quantity 1, not one line with 2.
		for (PBProducts.Product product: cart.getOrders()) {
		    DowConnectPB.PurchasedProduct purchasedProduct = DowConnectPB.PurchasedProduct.newBuilder()
				.setSku(product.getId())
				.setQuantity(1)
				.build();
			purchase.addProducts(purchasedProduct);
		}

		// The message is written into a StringWriter so the JSON can be returned as a string.
		Writer writer = new StringWriter();
		PB2JSON.protobufToJson(purchase.build(), writer, false);		
		final String purchaseJson = writer.toString();
		return purchaseJson;
	}
	
	public boolean finalizePurchase(long transactionID, String transactionData) throws IOException, Exception  {
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		
		// transactionID is sent as its decimal string in purchase_id, and transactionData goes
		// through unchanged.
		parameters.put("uid", fPartnerUserID). 
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.FINALIZE_PURCHASE.value()).
			put("purchase_id", Long.toString(transactionID)).
			put("purchase_data", transactionData);
		
		DowConnectPB.DowConnectResponse dowConnectResponse = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				return true;

			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}
	}

    public void openSession(byte[] steamSessionTicket, String name) throws IOException, Exception {
        // Sends the ticket bytes, turned into text by Utilities.dumpRawBytes, as ticket and the
        // name as user. The response is discarded and fPartnerUserID is not changed, so only a
        // code from 1 to 4, raised as an exception, reaches the caller.
        openPartnerSession(ImmutableMap.of("ticket", Utilities.dumpRawBytes(steamSessionTicket), "user", name));
    }
	
	
	public void synchronizePurchases(String purchaseData) throws IOException, Exception {
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		
		// purchaseData is passed through unchanged as purchase_data.
		parameters.put("uid", fPartnerUserID). 
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.SYNCHRONIZE_PURCHASE.value()).
			put("purchase_data", purchaseData);
		
		DowConnectPB.DowConnectResponse dowConnectResponse = (DowConnectPB.DowConnectResponse) postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				break;

			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}		
	}

	public void updateAccount(Map<String, String> values) throws Exception {
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		
		parameters.put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("uid", fPartnerUserID).
			put("sub", Actions.UPDATE_ACCOUNT.value());
		
		// Caller keys that match the fixed ones are dropped; without this, build() would throw for
		// a duplicate key. A copy of the key set is filtered, so the caller's map is left alone,
		// e.g. {uid: x, nickname: y} sends only nickname=y besides the fixed keys.
		HashSet<String> forbidden = Sets.newHashSet("uid", "json", "pid", "pkey", "sub");
		Set<String> keySet = new HashSet<String>(values.keySet());
		keySet.removeAll(forbidden);
		
		for (String key : keySet) {
			// A null value for a kept key makes the builder throw.
			parameters.put(key, values.get(key));
		}
		
		DowConnectPB.DowConnectResponse dowConnectResponse = postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				break;

			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}

	}

	
	
	
	public void link(int dowID) throws IOException, Exception {
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		
		// dowID is sent as its decimal string in dow_id.
		parameters.put("uid", fPartnerUserID). 
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.LINK.value()).
			put("dow_id", Integer.toString(dowID));
		
		DowConnectPB.DowConnectResponse dowConnectResponse = postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				break;

			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}
	}
	

	public void unlink() throws IOException, Exception {
		ImmutableMap.Builder<String, String> parameters = new ImmutableMap.Builder<String, String>();
		
		// No target is sent; the request names only the stored user id.
		parameters.put("uid", fPartnerUserID). 
			put("json", "1").
			put("pid", Integer.toString(fPartnerID)).
			put("pkey", fPartnerKey).
			put("sub", Actions.UNLINK.value());
		
		DowConnectPB.DowConnectResponse dowConnectResponse = postRequest(fServerUrl,
				DowConnectPB.DowConnectResponse.getDefaultInstance(), registry, parameters.build(), userAgent);
		
		// Any non-zero code throws.
		switch (dowConnectResponse.getError()) {
			case NO_ERROR :
				break;

			default:
				throw new DowConnectException(dowConnectResponse.getError(), dowConnectResponse.getErrorMessage());
		}

	}
}
