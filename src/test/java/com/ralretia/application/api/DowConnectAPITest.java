/*
 * Runs DowConnectAPI calls against a WebSiteStandIn that is built and started before each test and
 * stopped after it, and reads the results back through LoginAPI and UserInfoAPI on the same site.
 * startSite registers partner 3 with key "k3y" and builds all three API objects from the site's
 * URLs, so each test starts with only that partner known. Failure codes are checked through
 * assertError, which expects a DowConnectException with the given error field. The tests run
 * accounts, then partner sessions, then purchases, each on its own fresh site.
 */
package com.ralretia.application.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ralretia.standin.WebSiteStandIn;
import com.ralretia.store.Cart;
import com.ralretia.store.Store;
import com.ralretia.store.pb.PBProducts;

/** DowConnectAPI (the partner API) against the web site stand-in. */
public class DowConnectAPITest {

	private WebSiteStandIn fSite;
	private DowConnectAPI fApi;
	private LoginAPI fLogin;
	private UserInfoAPI fUserInfo;

	@Before
	public void startSite() throws Exception {
		fSite = new WebSiteStandIn(0, null);
		// The id and key here match the ones fApi is built with below; the accounts test builds a
		// second API with key "bad" to get ERR_BADKEY.
		fSite.addPartner(3, "k3y");
		fSite.start();
		fApi = new DowConnectAPI(fSite.getUrl("/dowconnect"), 3, "k3y", "p1", "test");
		fLogin = new LoginAPI(fSite.getUrl("/login"));
		fUserInfo = new UserInfoAPI(fSite.getUrl("/userinfo"));
	}

	@After
	public void stopSite() {
		fSite.stop();
	}

	/**
	 * Passes only when the call throws DowConnectException with exactly this error; a normal
	 * return reaches fail, and any other exception leaves the test.
	 */
	private static void assertError(int error, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no DowConnectException");
		} catch (DowConnectException e) {
			assertEquals(error, e.error);
		}
	}

	@Test
	public void accounts() throws Exception {
		assertEquals(DowConnectAPI.INFO_ACCOUNT_CREATED, fApi.createAccount("p1", "carl", "carl@example.org"));
		// createAccount leaves the generated password readable through getAccountPassword, and a
		// login with it answers 0.
		assertEquals(0, fLogin.login("carl", fApi.getAccountPassword()).getResult());
		// The same email under another partner user id, even with a null login, gives
		// INFO_ACCOUNT_REUSED, so "p2" now reaches carl's account and has its own connection key.
		assertEquals(DowConnectAPI.INFO_ACCOUNT_REUSED, fApi.createAccount("p2", null, "carl@example.org"));
		assertTrue(fApi.getConnectionKey("p2").length() > 0);
		assertError(DowConnectAPI.ERR_NOACCOUNT, () -> fApi.getConnectionKey("p9"));
		assertError(DowConnectAPI.ERR_BADKEY,
				() -> new DowConnectAPI(fSite.getUrl("/dowconnect"), 3, "bad", "p1", "test").createAccount("p1", "x", "x@example.org"));

		fApi.setPassword("p1", "carlpass");
		assertEquals(0, fLogin.login("carl", "carlpass").getResult());
		fApi.grantFeatures("p1", ImmutableSet.of("chess"));
		// An empty grant after "chess" leaves "chess" in place, as the features check below shows.
		fApi.grantFeatures("p1", ImmutableSet.<String>of());
		// "uid" picks the partner user the update applies to; "p2" reaches carl, so carl's name
		// becomes "Carl".
		fApi.updateAccount(ImmutableMap.of("name", "Carl", "uid", "p2"));
		assertEquals("Carl", fUserInfo.getInfo("carl").getName());
		assertEquals(Arrays.asList("chess"), fUserInfo.getInfo("carl").getFeaturesList());
		assertError(DowConnectAPI.ERR_BADDATA, () -> { fApi.updateAccount(ImmutableMap.of("colour", "red")); return null; });
		// A refused field leaves the others unchanged
		assertError(DowConnectAPI.ERR_BADDATA, () -> { fApi.updateAccount(ImmutableMap.of("login", "carl2", "email", "broken")); return null; });
		// The email is unchanged and carl is still found under "carl", so the refused call applied
		// neither of its two fields.
		assertEquals("carl@example.org", fUserInfo.getInfo("carl").getEmail());

		// unlink drops the link for "p1", so getConnectionKey fails with ERR_NOACCOUNT until link
		// restores it with carl's site id.
		fApi.unlink();
		assertError(DowConnectAPI.ERR_NOACCOUNT, () -> fApi.getConnectionKey("p1"));
		fApi.link(fUserInfo.getInfo("carl").getId());
		assertTrue(fApi.getConnectionKey("p1").length() > 0);
	}

	@Test
	public void partnerSessions() throws Exception {
		ImmutableMap<String, String> session = ImmutableMap.of("ticket", "t1", "user", "s1");
		// A session whose user has no account yet is refused; createAccountForPartnerSession then
		// creates the account and ties it to the session's "user".
		assertError(DowConnectAPI.ERR_NOACCOUNT, () -> fApi.openPartnerSession(session));
		DowConnectPB.DowAccount account = fApi.createAccountForPartnerSession(session, "dana", "dana@example.org");
		assertEquals(DowConnectAPI.INFO_ACCOUNT_CREATED, account.getError());
		assertEquals("s1", account.getPartnerUserId());
		assertEquals("s1", fApi.openPartnerSession(session).getPartnerUserId());
		// Later calls name the session's user.
		fApi.grantFeatures("s1", "go");
		fApi.updateAccount(ImmutableMap.of("name", "Dana"));
		assertEquals("Dana", fUserInfo.getInfo("dana").getName());

		// A ticket given as bytes goes as text (hex), as Utilities writes bytes
		assertError(DowConnectAPI.ERR_NOACCOUNT, () -> { fApi.openSession(new byte[] { 0x0a, (byte) 0xf3 }, "s2"); return null; });
		// The bytes 0x0a, 0xf3 arrive as the text "0af3", so a map ticket with that text finds the
		// same session and creates erin's account.
		assertEquals(DowConnectAPI.INFO_ACCOUNT_CREATED,
				fApi.createAccountForPartnerSession(ImmutableMap.of("ticket", "0af3"), "erin", "erin@example.org").getError());
	}

	/** Billing: finalize and sync fail until the stand-in's payment is marked done. */
	@Test
	public void purchasesNeedPayment() throws Exception {
		fSite.addProduct("app", "gold", 499, ImmutableMap.of("en", "Gold"));
		fApi.createAccount("p1", "erin", "erin@example.org");
		Cart cart = new Cart(new Store(Store.Currency.EUR));
		PBProducts.Product gold = PBProducts.Product.newBuilder().setId("gold").build();
		cart.addOrder(gold);
		cart.addOrder(gold);
		// Each addOrder of the same product becomes its own entry with quantity 1 rather than one
		// entry of quantity 2.
		String bought = fApi.buildInitializePurchaseRequestData("en", cart, "order-1");
		assertEquals("{\"language\":\"en\",\"currency\":\"EUR\",\"partner_data\":\"order-1\","
				+ "\"products\":[{\"sku\":\"gold\",\"quantity\":1},{\"sku\":\"gold\",\"quantity\":1}]}", bought);

		long id = fApi.initializePurchase("order-1", cart, "en");
		// Until markPaid, both finalize and synchronize are refused with ERR_BADDATA.
		assertError(DowConnectAPI.ERR_BADDATA, () -> fApi.finalizePurchase(id, "receipt"));
		assertError(DowConnectAPI.ERR_BADDATA, () -> { fApi.synchronizePurchases(bought); return null; });

		fSite.markPaid(id);
		assertTrue(fApi.finalizePurchase(id, "receipt"));
		fApi.synchronizePurchases(bought);
		// After payment and sync, the purchased "gold" shows as erin's one feature.
		assertEquals(Arrays.asList("gold"), fUserInfo.getInfo("erin").getFeaturesList());
	}

}
