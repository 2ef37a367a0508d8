package com.ralretia.application.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.ImmutableSet;
import com.ralretia.application.api.UserInfoPB.UserInfo;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.standin.WebSiteStandIn;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

/** SignUpAPI, EmailCheckAPI, UserInfoAPI, FeaturesAPI and PartnerAPI's errors against the web site stand-in. */
public class AccountAPITest {

	private WebSiteStandIn fSite;
	private SignUpAPI fSignUp;
	private UserInfoAPI fUserInfo;
	private String fHash;

	@Before
	public void startSite() throws Exception {
		fSite = new WebSiteStandIn(0, null);
		fSite.start();
		fSignUp = new SignUpAPI(fSite.getUrl("/signup"));
		fUserInfo = new UserInfoAPI(fSite.getUrl("/userinfo"));
		signUp("bob");
		// The digest is taken over the ISO8859-15 bytes of the password and kept in the text form
		// Utilities.dumpRawBytes gives, which the hash-taking calls accept.
		fHash = Utilities.dumpRawBytes(new TBMD5MessageDigest().digest("bobpass".getBytes("ISO8859-15")));
	}

	@After
	public void stopSite() {
		fSite.stop();
	}

	private void signUp(String login) throws Exception {
		// Passwords are built as login + "pass" and emails as login + "@example.org".
		// GregorianCalendar months count from zero, so month 4 is May and the date reads back as
		// 1990-05-17.
		fSignUp.createAccount(login, login + "pass", login + "@example.org", "Bob", null,
				new GregorianCalendar(1990, 4, 17).getTime(), null, null, true, null, false, "test", 0, null, "en");
	}

	/** Three refused calls: the first gives IllegalArgumentException, the fourth the flood's RuntimeException. */
	private static void assertRefusedThenFlood(Callable<?> refused) throws Exception {
		// IllegalArgumentException is itself a RuntimeException, so its catch has to come first.
		// fail throws an AssertionError, which neither catch takes.
		for (int i = 0; i < 4; i++) {
			try {
				refused.call();
				fail("call " + i + " passed");
			} catch (IllegalArgumentException e) {
				assertTrue(i < 3);
			} catch (RuntimeException e) {
				assertEquals(3, i);
			}
		}
	}

	@Test
	public void signUpCreatesTheAccount() throws Exception {
		UserInfo info = fUserInfo.getInfo("bob");
		assertEquals("bob@example.org", info.getEmail());
		assertEquals("1990-05-17", info.getBirthdate());
		assertTrue(info.getNewsletter());

		EmailCheckAPI check = new EmailCheckAPI(fSite.getUrl("/emailcheck"));
		assertTrue(check.isAlreadyUsed("bob@example.org").getUsed());
		assertFalse(check.isAlreadyUsed("nobody@example.org").getUsed());
	}

	@Test
	public void signUpRefusals() throws Exception {
		assertRefusedThenFlood(() -> { signUp("bob"); return null; });
	}

	@Test
	public void userInfoLookups() throws Exception {
		// The result codes seen here are 0 for a match, 2 for a wrong password and 1 for an
		// unknown login. With the last argument true, the password argument is read as the hash.
		assertEquals(0, fUserInfo.getInfo("bob", "bobpass", false).getResult());
		assertEquals(2, fUserInfo.getInfo("bob", "wrong", false).getResult());
		assertEquals(0, fUserInfo.getInfo("bob", fHash, true).getResult());
		assertEquals(1, fUserInfo.getInfo("nobody").getResult());

		int id = fUserInfo.getInfo("bob").getId();
		UserInfo summary = fUserInfo.getInfoSummary(id);
		assertEquals("bob", summary.getLogin());
		// The summary fetched by id carries the login but no email.
		assertFalse(summary.hasEmail());

		// The partner user name holds a space, a slash and a percent sign, so the lookup below
		// matches only if the name travels through the requests unchanged.
		String partnerUser = "s 1/%x";
		new PartnerAPI(fSite.getUrl("/partner")).linkAccount(id, 9, partnerUser, "bobpass", "test");
		assertEquals(id, fUserInfo.getInfoSummaryForCredentials(new SessionCredentials("9", partnerUser, "s")).getId());
		assertEquals(id, fUserInfo.getInfoSummaryForCredentials(new UserCredentials("bob", "bobpass")).getId());
		// A session, a plain password and a hash all lead back to the same account id.
		assertEquals(id, fUserInfo.getInfoSummaryForCredentials(new HashedCredentials("bob", fHash, "n", "h")).getId());
	}

	@Test
	public void setEmailChangesTheAccount() throws Exception {
		// setEmail returns the account with its new email, and the lookup after it shows the
		// change was stored.
		assertEquals("bob2@example.org", fUserInfo.setEmail("bob", fHash, "bob2@example.org", false, "test").getEmail());
		assertEquals("bob2@example.org", fUserInfo.getInfo("bob").getEmail());
		assertRefusedThenFlood(() -> fUserInfo.setEmail("bob", "wrong", "bob3@example.org", false, "test"));
	}

	@Test
	public void grantFeatures() throws Exception {
		FeaturesAPI features = new FeaturesAPI(fSite.getUrl("/features"));
		assertEquals(0, features.grantFeatures("bob", fHash, ImmutableSet.of("cards", "dice"), "test").getResult());
		// The features come back in the order cards, then dice.
		assertEquals(Arrays.asList("cards", "dice"), fUserInfo.getInfo("bob").getFeaturesList());
		// A user who owns nothing: an empty set is sent as an empty list
		assertEquals(0, features.grantFeatures("bob", fHash, ImmutableSet.<String>of(), "test").getResult());
		// This refusal goes through the overload that takes a single feature name.
		assertRefusedThenFlood(() -> features.grantFeatures("bob", "wrong", "cards", "test"));
	}

	@Test
	public void partnerLinkRefusals() throws Exception {
		int id = fUserInfo.getInfo("bob").getId();
		PartnerAPI partner = new PartnerAPI(fSite.getUrl("/partner"));
		// The link is refused here only because the password is wrong.
		assertRefusedThenFlood(() -> partner.linkAccount(id, 9, "p1", "wrong", "test"));
	}

}
