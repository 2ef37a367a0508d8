/*
 * Checks LoginAPI's result codes against a WebSiteStandIn that is started before each test, with
 * "ann" signed up through SignUpAPI. The asserts use 0 for success, 1 for a refused password, 2
 * for a nonce used twice and 4 for a closed session. The tests also cover PartnerAPI's account
 * link with NonceAPI's nonce, the mails that resets leave in getMails, the pause and retry after
 * repeated refusals, and an IOException for a path that answers badly.
 */
package com.ralretia.application.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ralretia.application.api.LoginPB.Session;
import com.ralretia.application.api.NoncePB.NonceResponse;
import com.ralretia.standin.WebSiteStandIn;

/** LoginAPI, NonceAPI and PartnerAPI's link against the web site stand-in. */
public class LoginAPITest {

	private WebSiteStandIn fSite;
	private LoginAPI fLogin;

	@Before
	public void startSite() throws Exception {
		fSite = new WebSiteStandIn(0, null);
		fSite.start();
		fLogin = new LoginAPI(fSite.getUrl("/login"));
		new SignUpAPI(fSite.getUrl("/signup")).createAccount("ann", "annpass", "ann@example.org", null, null, null, null,
				null, null, null, null, "test", 0, null, null);
	}

	@After
	public void stopSite() {
		fSite.stop();
	}

	@Test
	public void loginOpensSessionThatLogoutCloses() throws Exception {
		Session session = fLogin.login("ann", "annpass");
		assertEquals(0, session.getResult());
		assertEquals(0, fLogin.check_session(session.getUserId(), session.getSesId()).getResult());
		assertEquals(session.getUserId(), fLogin.loginWithEmail("ann@example.org", "annpass").getUserId());
		assertEquals(1, fLogin.login("ann", "wrong").getResult());

		fLogin.logout(session);
		// After logout the same user id and session id check as 4.
		assertEquals(4, fLogin.check_session(session.getUserId(), session.getSesId()).getResult());
	}

	/** The partner user id and nonce go into the URL encoded; a nonce serves once. */
	@Test
	public void loginWithPartnerTakesLinkAndNonce() throws Exception {
		int userId = fLogin.login("ann", "annpass").getUserId();
		// A space, slash, percent sign and ampersand have to be URL encoded to reach the site
		// intact.
		String partnerUser = "u 1/%x&y";
		assertEquals(0, new PartnerAPI(fSite.getUrl("/partner")).linkAccount(userId, 7, partnerUser, "annpass", "test").getResult());

		NonceResponse nonce = new NonceAPI(fSite.getUrl("/nonce")).getNonce();
		Session session = fLogin.loginWithPartner(7, partnerUser, nonce.getNid(), nonce.getKey());
		assertEquals(0, session.getResult());
		assertEquals(userId, session.getUserId());
		// The same nonce sent again is refused with 2.
		assertEquals(2, fLogin.loginWithPartner(7, partnerUser, nonce.getNid(), nonce.getKey()).getResult());
	}

	@Test
	public void resetMailsTheAccount() throws Exception {
		fLogin.resetPassword("ann");
		fLogin.resetPasswordForEmail("ann@example.org");
		// Both reset calls mail ann's one address, and getMails keeps them in call order.
		assertEquals(Arrays.asList("ann@example.org: password reset", "ann@example.org: password reset"), fSite.getMails());
	}

	/** After 3 refused logins the site answers 5; the call waits and sends again until it passes. */
	@Test
	public void floodProtectionPausesAndRetries() throws Exception {
		for (int i = 0; i < 3; i++) {
			assertEquals(1, fLogin.login("ann", "wrong").getResult());
		}
		// Three refusals came before this; the right password still answers 0, but only after a
		// wait of at least 1000 ms, measured here.
		long start = System.currentTimeMillis();
		assertEquals(0, fLogin.login("ann", "annpass").getResult());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test(expected = IOException.class)
	public void nonOkAnswerThrows() throws Exception {
		// A path the site does not serve answers with a status other than OK, and getNonce throws
		// IOException.
		new NonceAPI(fSite.getUrl("/missing")).getNonce();
	}

}
