/*
 * Stand-in for the game maker's web site, not the real site. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine that answers the client's web API calls
 * (com.ralretia.application.api) from what it keeps in memory, and serves image files from a folder.
 * Purchases are billing: they stay unpaid, so finalize_purchase and sync_purchases fail, until the
 * caller of markPaid marks one paid. Nothing here marks a purchase paid by itself.
 *
 * Start: WebSiteStandIn <port> [image folder] [--partner ID:KEY ...] (see README).
 */
package com.ralretia.standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.client.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableMap;
import com.ralretia.application.api.DowConnectPB;
import com.ralretia.util.pbjson.PB2JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Pages (answers are JSON objects; an unknown page, method or sub answers 404 or 400):
 * <ul>
 * <li>GET /login, sub=login_np (login, password), login_email (email, password), login_partner
 * (partner, partner_user, nid, key), logout and check_session (rid, S), reset (login or email).
 * result 0 opens a session (user_id, ses_id); 1 bad login or password; 2 bad or used nonce; 3 no
 * account linked to the partner user; 4 no such session.</li>
 * <li>POST /signup: 1 login used, 2 no login, 3 password under 4 characters, 6 email missing, invalid
 * or used.</li>
 * <li>GET /emailcheck (email): used. GET /nonce: nid and key, good for one partner login.</li>
 * <li>GET /userinfo (login, id, or partner and partner_user; password or password_hash; fields makes
 * it a summary of id and login): 1 unknown user, 2 wrong password. PUT /userinfo (login,
 * password_hash, email, newsletter): 1, 2, and 5 email invalid or used by another account.</li>
 * <li>POST /partner, sub=link (user_id, password, partner, partner_user): 1 unknown user, 7 wrong
 * password, 8 partner user linked to another account, 9 account linked to another user of that
 * partner.</li>
 * <li>POST /features (login, password_hash, feature a,b,..): 1 unknown login, 2 wrong hash.</li>
 * <li>GET /candystore (lang, app): the app's products, named in lang (else English).</li>
 * <li>GET or POST /dowconnect (pid, pkey, sub; uid the partner user except for open_session and
 * create_account_for_session, which take the partner session's ticket and user): error 2 bad data,
 * 3 bad partner id or key, 4 no account linked; create_account answers 10 (created, with its
 * password) or 11 (reused: the uid or the email already has one).</li>
 * <li>GET /images/name: the file, with Last-Modified, ETag and Expires; 304 when If-None-Match or
 * If-Modified-Since shows the caller has it.</li>
 * </ul>
 * Flood protection: after 3 refused logins (per login), sign-ups (per User-Agent), partner links
 * (per user), feature grants or email changes (per login), that call answers 5 (7 for an email
 * change) with error_data the whole seconds left, for one second.
 * A password hash is the lower-case hex MD5 of the password's ISO8859-15 bytes.
 */
public class WebSiteStandIn {
	private static final Logger log = LoggerFactory.getLogger(WebSiteStandIn.class);

	private static final int FLOOD_FAILURES = 3;
	private static final long FLOOD_MILLIS = 1000;

	private static class Account {
		int fId;
		String fLogin;
		String fPassword;
		String fEmail;
		String fName;
		String fBirthdate;
		boolean fNewsletter;
		Set<String> fFeatures = new TreeSet<String>();
	}

	private static class Product {
		int fPrice;
		Map<String, String> fNames;
	}

	private static class Purchase {
		Account fAccount;
		List<String> fSkus;
		boolean fPaid;
	}

	private final HttpServer fServer;
	private final File fImageDir;
	private int fImageMaxAge = 3600;
	private final SecureRandom fRandom = new SecureRandom();

	private final Map<Integer, Account> fAccounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Account> fSessions = new HashMap<String, Account>();
	private final Map<String, String> fNonces = new HashMap<String, String>();
	private final Map<String, String> fPartners = new HashMap<String, String>();
	private final Map<String, Account> fPartnerLinks = new HashMap<String, Account>();
	private final Map<String, String> fPartnerSessions = new HashMap<String, String>();
	private final Map<String, Map<String, Product>> fCatalogue = new HashMap<String, Map<String, Product>>();
	private final Map<Long, Purchase> fPurchases = new HashMap<Long, Purchase>();
	private final Map<String, Integer> fFailures = new HashMap<String, Integer>();
	private final Map<String, Long> fBlockedUntil = new HashMap<String, Long>();
	private final List<String> fMails = new ArrayList<String>();

	/**
	 * Listens on localhost at port (0 picks a free one); imageDir may be null (no images).
	 */
	public WebSiteStandIn(int port, File imageDir) throws IOException {
		fImageDir = imageDir;
		fServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		fServer.createContext("/", exchange -> {
			try {
				synchronized (this) {
					answer(exchange);
				}
			} catch (Exception e) {
				log.error("Request failed", e);
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	public void start() {
		fServer.start();
	}

	public void stop() {
		fServer.stop(0);
	}

	/**
	 * http://localhost:port followed by path.
	 */
	public String getUrl(String path) {
		return "http://localhost:" + fServer.getAddress().getPort() + path;
	}

	public synchronized void addPartner(int partnerID, String partnerKey) {
		fPartners.put(Integer.toString(partnerID), partnerKey);
	}

	/**
	 * Puts a product in app's catalogue; names maps a language code to the product's name.
	 */
	public synchronized void addProduct(String app, String id, int price, Map<String, String> names) {
		Product product = new Product();
		product.fPrice = price;
		product.fNames = names;
		Map<String, Product> products = fCatalogue.get(app);
		if (products == null) {
			products = new TreeMap<String, Product>();
			fCatalogue.put(app, products);
		}
		products.put(id, product);
	}

	/**
	 * The payment of purchase purchaseID went through.
	 */
	public synchronized void markPaid(long purchaseID) {
		fPurchases.get(purchaseID).fPaid = true;
	}

	/**
	 * The mails the site sent, as "to: subject".
	 */
	public synchronized List<String> getMails() {
		return new ArrayList<String>(fMails);
	}

	/**
	 * How many seconds a served image stays fresh (its Expires header).
	 */
	public synchronized void setImageMaxAge(int seconds) {
		fImageMaxAge = seconds;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (method.equals("GET") && path.startsWith("/images/")) {
			image(exchange, path.substring("/images/".length()));
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), p);
		parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		log.debug("{} {} {}", method, path, p);

		Map<String, Object> answer;
		switch (method + " " + path) {
		case "GET /login":
			answer = login(p);
			break;
		case "POST /signup":
			answer = signUp(p, exchange.getRequestHeaders().getFirst("User-Agent"));
			break;
		case "GET /emailcheck":
			answer = new LinkedHashMap<String, Object>();
			answer.put("used", findByEmail(p.get("email")) != null);
			break;
		case "GET /nonce":
			answer = new LinkedHashMap<String, Object>();
			String nid = randomHex(8);
			fNonces.put(nid, randomHex(16));
			answer.put("nid", nid);
			answer.put("key", fNonces.get(nid));
			break;
		case "GET /userinfo":
			answer = userInfo(p);
			break;
		case "PUT /userinfo":
			answer = setEmail(p);
			break;
		case "POST /partner":
			answer = "link".equals(p.get("sub")) ? linkPartner(p) : null;
			break;
		case "POST /features":
			answer = grantFeatures(p);
			break;
		case "GET /candystore":
			answer = catalogue(p.get("app"), p.get("lang"));
			break;
		case "GET /dowconnect":
		case "POST /dowconnect":
			answer = dowConnect(p);
			break;
		default:
			send(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer == null) {
			send(exchange, 400, "text/plain", ("Unknown sub " + p.get("sub")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
	}

	// ---- login, sign-up, user info, partner links, features

	private Map<String, Object> login(Map<String, String> p) {
		String sub = String.valueOf(p.get("sub"));
		switch (sub) {
		case "login_np":
			return logIn("login:" + p.get("login"), findByLogin(p.get("login")), p.get("password"));
		case "login_email":
			return logIn("login:" + p.get("email"), findByEmail(p.get("email")), p.get("password"));
		case "login_partner": {
			String key = fNonces.remove(p.get("nid"));
			if (key == null || !key.equals(p.get("key"))) {
				return result(2, "bad or used nonce");
			}
			Account account = fPartnerLinks.get(p.get("partner") + ":" + p.get("partner_user"));
			return account == null ? result(3, "no account linked to this partner user") : openSession(account);
		}
		case "logout":
		case "check_session": {
			Account account = fSessions.get(p.get("S"));
			if (account == null || !Integer.toString(account.fId).equals(p.get("rid"))) {
				return result(4, "no such session");
			}
			if (sub.equals("logout")) {
				fSessions.remove(p.get("S"));
			}
			Map<String, Object> answer = result(0, "");
			answer.put("user_id", account.fId);
			return answer;
		}
		case "reset": {
			Account account = p.containsKey("login") ? findByLogin(p.get("login")) : findByEmail(p.get("email"));
			if (account == null) {
				return result(1, "unknown account");
			}
			fMails.add(account.fEmail + ": password reset");
			return result(0, "");
		}
		default:
			return null;
		}
	}

	private Map<String, Object> logIn(String floodKey, Account account, String password) {
		Map<String, Object> flood = flood(floodKey, 5);
		if (flood != null) {
			return flood;
		}
		if (account == null || !account.fPassword.equals(password)) {
			fail(floodKey);
			return result(1, "bad login or password");
		}
		fFailures.remove(floodKey);
		return openSession(account);
	}

	private Map<String, Object> openSession(Account account) {
		String session = randomHex(16);
		fSessions.put(session, account);
		Map<String, Object> answer = result(0, "");
		answer.put("user_id", account.fId);
		answer.put("ses_id", session);
		return answer;
	}

	private Map<String, Object> signUp(Map<String, String> p, String userAgent) {
		String floodKey = "signup:" + userAgent;
		Map<String, Object> flood = flood(floodKey, 5);
		if (flood != null) {
			return flood;
		}
		String login = p.get("login");
		String password = p.get("password");
		String email = p.get("email");
		Map<String, Object> refused = null;
		if (login == null || login.isEmpty()) {
			refused = result(2, "a login is needed");
		} else if (findByLogin(login) != null) {
			refused = result(1, "login already used");
		} else if (password == null || password.length() < 4) {
			refused = result(3, "the password needs 4 characters or more");
		} else if (!isEmail(email) || findByEmail(email) != null) {
			refused = result(6, "email invalid or already used");
		}
		if (refused != null) {
			fail(floodKey);
			return refused;
		}
		Account account = newAccount(login, password, email);
		account.fName = p.get("name");
		account.fBirthdate = p.get("birthdate");
		account.fNewsletter = "1".equals(p.get("newsletter"));
		if (p.containsKey("partner_user")) {
			fPartnerLinks.put(p.get("partner") + ":" + p.get("partner_user"), account);
		}
		return result(0, "account created");
	}

	private Map<String, Object> userInfo(Map<String, String> p) {
		Account account;
		if (p.containsKey("id")) {
			account = fAccounts.get(toInt(p.get("id")));
		} else if (p.containsKey("partner")) {
			account = fPartnerLinks.get(p.get("partner") + ":" + p.get("partner_user"));
		} else {
			account = findByLogin(p.get("login"));
		}
		if (account == null) {
			return result(1, "unknown user");
		}
		if (p.containsKey("password") && !account.fPassword.equals(p.get("password"))
				|| p.containsKey("password_hash") && !hash(account.fPassword).equals(p.get("password_hash"))) {
			return result(2, "wrong password");
		}
		return info(account, p.containsKey("fields"));
	}

	private Map<String, Object> setEmail(Map<String, String> p) {
		String floodKey = "email:" + p.get("login");
		Map<String, Object> flood = flood(floodKey, 7);
		if (flood != null) {
			return flood;
		}
		Account account = findByLogin(p.get("login"));
		String email = p.get("email");
		Account owner = findByEmail(email);
		Map<String, Object> refused = null;
		if (account == null) {
			refused = result(1, "unknown user");
		} else if (!hash(account.fPassword).equals(p.get("password_hash"))) {
			refused = result(2, "wrong password");
		} else if (!isEmail(email) || owner != null && owner != account) {
			refused = result(5, "email invalid or used by another account");
		}
		if (refused != null) {
			fail(floodKey);
			return refused;
		}
		account.fEmail = email;
		account.fNewsletter = "1".equals(p.get("newsletter"));
		return info(account, false);
	}

	private Map<String, Object> linkPartner(Map<String, String> p) {
		String floodKey = "link:" + p.get("user_id");
		Map<String, Object> flood = flood(floodKey, 5);
		if (flood != null) {
			return flood;
		}
		Account account = fAccounts.get(toInt(p.get("user_id")));
		String partner = p.get("partner");
		Account linked = fPartnerLinks.get(partner + ":" + p.get("partner_user"));
		Map<String, Object> refused = null;
		if (account == null) {
			refused = result(1, "unknown user");
		} else if (!account.fPassword.equals(p.get("password"))) {
			refused = result(7, "wrong password");
		} else if (linked != null && linked != account) {
			refused = result(8, "this partner user is linked to another account");
		} else if (linked == null && fPartnerLinks.entrySet().stream()
				.anyMatch(e -> e.getValue() == account && e.getKey().startsWith(partner + ":"))) {
			refused = result(9, "this account is linked to another user of this partner");
		}
		if (refused != null) {
			fail(floodKey);
			return refused;
		}
		fPartnerLinks.put(partner + ":" + p.get("partner_user"), account);
		return result(0, "linked");
	}

	private Map<String, Object> grantFeatures(Map<String, String> p) {
		String floodKey = "features:" + p.get("login");
		Map<String, Object> flood = flood(floodKey, 5);
		if (flood != null) {
			return flood;
		}
		Account account = findByLogin(p.get("login"));
		if (account == null || !hash(account.fPassword).equals(p.get("password_hash"))) {
			fail(floodKey);
			return account == null ? result(1, "unknown login") : result(2, "wrong password");
		}
		addFeatures(account, p.get("feature"));
		return result(0, "granted");
	}

	private Map<String, Object> catalogue(String app, String lang) {
		List<Object> list = new ArrayList<Object>();
		Map<String, Product> products = fCatalogue.get(app);
		if (products != null) {
			for (Map.Entry<String, Product> entry : products.entrySet()) {
				Map<String, String> names = entry.getValue().fNames;
				Map<String, Object> product = new LinkedHashMap<String, Object>();
				product.put("id", entry.getKey());
				product.put("name", names.containsKey(lang) ? names.get(lang) : names.get("en"));
				product.put("price", entry.getValue().fPrice);
				list.add(product);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("products", list);
		return answer;
	}

	// ---- the partner API

	private Map<String, Object> dowConnect(Map<String, String> p) {
		String pid = p.get("pid");
		String key = fPartners.get(pid);
		if (key == null || !key.equals(p.get("pkey"))) {
			return error(3, "bad partner id or key");
		}
		String sub = String.valueOf(p.get("sub"));
		if (sub.equals("open_session")) {
			if (!p.containsKey("ticket") || !p.containsKey("user")) {
				return error(2, "ticket and user are needed");
			}
			fPartnerSessions.put(pid + ":" + p.get("ticket"), p.get("user"));
			if (!fPartnerLinks.containsKey(pid + ":" + p.get("user"))) {
				return error(4, "no account for this partner user");
			}
			Map<String, Object> answer = error(0, "");
			answer.put("partner_user_id", p.get("user"));
			return answer;
		}
		if (sub.equals("create_account_for_session")) {
			String user = fPartnerSessions.get(pid + ":" + p.get("ticket"));
			return user == null ? error(2, "no open session for this ticket") : createAccount(pid, user, p);
		}
		String uid = p.get("uid");
		if (uid == null || uid.isEmpty()) {
			return error(2, "uid is needed");
		}
		if (sub.equals("create_account")) {
			return createAccount(pid, uid, p);
		}
		Account account = fPartnerLinks.get(pid + ":" + uid);
		if (sub.equals("link")) {
			Account target = fAccounts.get(toInt(p.get("dow_id")));
			if (target == null) {
				return error(4, "no such account");
			}
			fPartnerLinks.put(pid + ":" + uid, target);
			return error(0, "");
		}
		if (account == null) {
			return error(4, "no account linked to this partner user");
		}
		switch (sub) {
		case "connection_key": {
			Map<String, Object> answer = error(0, "");
			answer.put("sdow", randomHex(16));
			return answer;
		}
		case "unlink":
			fPartnerLinks.remove(pid + ":" + uid);
			return error(0, "");
		case "pass_set":
			if (p.get("password") == null || p.get("password").length() < 4) {
				return error(2, "the password needs 4 characters or more");
			}
			account.fPassword = p.get("password");
			return error(0, "");
		case "grant_features":
			if (p.get("features") == null) {
				return error(2, "no feature");
			}
			addFeatures(account, p.get("features"));
			return error(0, "");
		case "update_account":
			return updateAccount(account, p);
		case "initialize_purchase":
			return initializePurchase(account, p);
		case "finalize_purchase": {
			Purchase purchase = fPurchases.get(toLong(p.get("purchase_id")));
			if (purchase == null || purchase.fAccount != account) {
				return error(2, "unknown purchase");
			}
			if (!purchase.fPaid) {
				return error(2, "purchase not paid");
			}
			account.fFeatures.addAll(purchase.fSkus);
			return error(0, "");
		}
		case "sync_purchases": {
			DowConnectPB.PurchaseData data = purchaseData(p.get("purchase_data"));
			if (data == null) {
				return error(2, "bad purchase_data");
			}
			for (DowConnectPB.PurchasedProduct product : data.getProductsList()) {
				if (fPurchases.values().stream().noneMatch(
						pu -> pu.fAccount == account && pu.fPaid && pu.fSkus.contains(product.getSku()))) {
					return error(2, "no paid purchase of " + product.getSku());
				}
				account.fFeatures.add(product.getSku());
			}
			return error(0, "");
		}
		default:
			return null;
		}
	}

	private Map<String, Object> createAccount(String pid, String uid, Map<String, String> p) {
		String email = p.get("email");
		Account account = fPartnerLinks.get(pid + ":" + uid);
		if (account == null) {
			account = findByEmail(email);
		}
		int code = 11;
		String password = null;
		if (account == null) {
			if (!isEmail(email)) {
				return error(2, "a valid email is needed");
			}
			String login = p.containsKey("login") ? p.get("login") : email.substring(0, email.indexOf('@'));
			if (findByLogin(login) != null) {
				return error(2, "login already used");
			}
			password = randomHex(4);
			account = newAccount(login, password, email);
			account.fNewsletter = "1".equals(p.get("newsletter"));
			if ("1".equals(p.get("send_signup_email"))) {
				fMails.add(email + ": welcome");
			}
			code = 10;
		}
		fPartnerLinks.put(pid + ":" + uid, account);
		Map<String, Object> answer = error(code, "");
		answer.put("partner_user_id", uid);
		answer.put("password", password);
		return answer;
	}

	private Map<String, Object> updateAccount(Account account, Map<String, String> p) {
		// Every field is checked before any changes, so a refused update changes nothing.
		List<Runnable> changes = new ArrayList<Runnable>();
		for (Map.Entry<String, String> entry : p.entrySet()) {
			String value = entry.getValue();
			switch (entry.getKey()) {
			case "uid": case "json": case "pid": case "pkey": case "sub":
				break;
			case "login":
				if (findByLogin(value) != null && findByLogin(value) != account) {
					return error(2, "login already used");
				}
				changes.add(() -> account.fLogin = value);
				break;
			case "email":
				if (!isEmail(value) || findByEmail(value) != null && findByEmail(value) != account) {
					return error(2, "email invalid or used by another account");
				}
				changes.add(() -> account.fEmail = value);
				break;
			case "name":
				changes.add(() -> account.fName = value);
				break;
			case "birthdate":
				changes.add(() -> account.fBirthdate = value);
				break;
			case "newsletter":
				changes.add(() -> account.fNewsletter = "1".equals(value));
				break;
			default:
				return error(2, "unknown field " + entry.getKey());
			}
		}
		changes.forEach(Runnable::run);
		return error(0, "");
	}

	private Map<String, Object> initializePurchase(Account account, Map<String, String> p) {
		DowConnectPB.PurchaseData data = purchaseData(p.get("purchase_data"));
		if (data == null || data.getProductsCount() == 0) {
			return error(2, "bad purchase_data");
		}
		List<String> skus = new ArrayList<String>();
		for (DowConnectPB.PurchasedProduct product : data.getProductsList()) {
			if (fCatalogue.values().stream().noneMatch(products -> products.containsKey(product.getSku()))) {
				return error(2, "unknown product " + product.getSku());
			}
			for (int i = 0; i < product.getQuantity(); i++) {
				skus.add(product.getSku());
			}
		}
		Purchase purchase = new Purchase();
		purchase.fAccount = account;
		purchase.fSkus = skus;
		long id = fPurchases.size() + 1;
		fPurchases.put(id, purchase);
		Map<String, Object> answer = error(0, "");
		answer.put("purchase_id", id);
		return answer;
	}

	// ---- images

	private void image(HttpExchange exchange, String name) throws IOException {
		File file = fImageDir == null || name.contains("..") ? null : new File(fImageDir, name);
		if (file == null || !file.isFile()) {
			send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		long modified = file.lastModified() / 1000 * 1000;
		String etag = "\"" + hex(md5(data)) + "\"";
		Headers headers = exchange.getResponseHeaders();
		headers.set("Last-Modified", DateUtils.formatDate(new Date(modified)));
		headers.set("ETag", etag);
		headers.set("Expires", DateUtils.formatDate(new Date(System.currentTimeMillis() + fImageMaxAge * 1000L)));

		String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
		String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		Date since = ifModifiedSince == null ? null : DateUtils.parseDate(ifModifiedSince);
		if (ifNoneMatch != null ? ifNoneMatch.equals(etag) : since != null && since.getTime() >= modified) {
			exchange.sendResponseHeaders(304, -1);
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(exchange, 200, type == null ? "application/octet-stream" : type, data);
	}

	// ---- helpers

	private Account newAccount(String login, String password, String email) {
		Account account = new Account();
		account.fId = fAccounts.size() + 1;
		account.fLogin = login;
		account.fPassword = password;
		account.fEmail = email;
		fAccounts.put(account.fId, account);
		return account;
	}

	private Account findByLogin(String login) {
		return fAccounts.values().stream().filter(a -> a.fLogin.equals(login)).findFirst().orElse(null);
	}

	private Account findByEmail(String email) {
		return fAccounts.values().stream().filter(a -> a.fEmail.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private static Map<String, Object> info(Account account, boolean summary) {
		Map<String, Object> answer = result(0, "");
		answer.put("id", account.fId);
		answer.put("login", account.fLogin);
		if (!summary) {
			answer.put("email", account.fEmail);
			answer.put("name", account.fName);
			answer.put("birthdate", account.fBirthdate);
			answer.put("newsletter", account.fNewsletter);
			answer.put("features", account.fFeatures);
		}
		return answer;
	}

	private static void addFeatures(Account account, String list) {
		for (String feature : list.split(",")) {
			if (!feature.isEmpty()) {
				account.fFeatures.add(feature);
			}
		}
	}

	/**
	 * The flood answer while key is blocked, else null.
	 */
	private Map<String, Object> flood(String key, int code) {
		Long until = fBlockedUntil.get(key);
		long left = until == null ? 0 : until - System.currentTimeMillis();
		if (left <= 0) {
			return null;
		}
		Map<String, Object> answer = result(code, "flood protection: retry in " + (left / 1000) + " s");
		answer.put("error_data", Long.toString(left / 1000));
		return answer;
	}

	/**
	 * Counts a refused call; the third in a row blocks key.
	 */
	private void fail(String key) {
		int failures = fFailures.getOrDefault(key, 0) + 1;
		if (failures >= FLOOD_FAILURES) {
			fBlockedUntil.put(key, System.currentTimeMillis() + FLOOD_MILLIS);
			fFailures.remove(key);
		} else {
			fFailures.put(key, failures);
		}
	}

	private static Map<String, Object> result(int result, String text) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", result);
		answer.put("result_str", text);
		return answer;
	}

	private static Map<String, Object> error(int error, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("error", error);
		answer.put("error_message", message);
		return answer;
	}

	private static DowConnectPB.PurchaseData purchaseData(String json) {
		if (json == null) {
			return null;
		}
		DowConnectPB.PurchaseData.Builder data = DowConnectPB.PurchaseData.newBuilder();
		try {
			PB2JSON.jsonToProtobuf(new StringReader(json), data);
		} catch (Exception e) {
			return null;
		}
		return data.build();
	}

	private static boolean isEmail(String email) {
		return email != null && email.indexOf('@') > 0 && email.indexOf('@') < email.length() - 1;
	}

	private static Integer toInt(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Long toLong(String text) {
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String hash(String password) {
		return hex(md5(password.getBytes(Charset.forName("ISO8859-15"))));
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}

	private String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		fRandom.nextBytes(data);
		return hex(data);
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * A JSON text of maps (null values left out), collections, numbers, booleans and strings.
	 */
	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder text = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					text.append(text.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
				}
			}
			return text.append('}').toString();
		}
		if (value instanceof Collection) {
			StringBuilder text = new StringBuilder("[");
			for (Object item : (Collection<?>) value) {
				text.append(text.length() > 1 ? "," : "").append(json(item));
			}
			return text.append(']').toString();
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		StringBuilder text = new StringBuilder("\"");
		for (char c : value.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				text.append('\\').append(c);
			} else if (c < 0x20) {
				text.append(String.format("\\u%04x", (int) c));
			} else {
				text.append(c);
			}
		}
		return text.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int first = args.length > 1 && !args[1].startsWith("--") ? 2 : 1;
		WebSiteStandIn site = new WebSiteStandIn(Integer.parseInt(args[0]), first == 2 ? new File(args[1]) : null);
		// Each --partner ID:KEY may call the partner API (/dowconnect).
		for (int i = first; i + 1 < args.length && args[i].equals("--partner"); i += 2) {
			String[] partner = args[i + 1].split(":", 2);
			site.addPartner(Integer.parseInt(partner[0]), partner[1]);
		}
		// A small catalogue for the "ralretia" app, so a client has something to list.
		site.addProduct("ralretia", "gold_pack", 499, ImmutableMap.of("en", "Gold pack", "fr", "Pack or"));
		site.addProduct("ralretia", "silver_pack", 199, ImmutableMap.of("en", "Silver pack", "fr", "Pack argent"));
		site.start();
		System.out.println("Web site stand-in at " + site.getUrl("/"));
	}

}
