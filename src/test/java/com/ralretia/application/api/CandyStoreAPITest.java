package com.ralretia.application.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.ralretia.standin.WebSiteStandIn;

/** CandyStoreAPI's catalogue fetch against the web site stand-in. */
public class CandyStoreAPITest {

	private WebSiteStandIn fSite;

	@Before
	public void startSite() throws Exception {
		fSite = new WebSiteStandIn(0, null);
		// One product, priced 499, with an English and a French name. The store is built for fr,
		// so "Pack or" is expected.
		fSite.addProduct("cards", "gold", 499, ImmutableMap.of("en", "Gold pack", "fr", "Pack or"));
		fSite.start();
	}

	@After
	public void stopSite() {
		fSite.stop();
	}

	@Test
	public void fetchCallsListenersWithTheCatalogue() throws Exception {
		CountDownLatch fetched = new CountDownLatch(1);
		CandyStoreAPI store = new CandyStoreAPI(fSite.getUrl("/candystore"), "fr", "cards");
		store.register(api -> fetched.countDown());
		assertTrue(fetched.await(10, TimeUnit.SECONDS));
		assertEquals("Pack or", store.getProducts().getProducts(0).getName());
		assertEquals(499, store.getProducts().getProducts(0).getPrice());
	}

	/** A failed fetch leaves the empty catalogue, and the next register fires with it. */
	@Test
	public void failedFetchLeavesEmptyCatalogue() throws Exception {
		CandyStoreAPI store = new CandyStoreAPI(fSite.getUrl("/missing"), "en", "cards");
		// Polls for up to 100 × 50 ms, five seconds, until a catalogue is set.
		for (int i = 0; i < 100 && store.getProducts() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, store.getProducts().getProductsCount());
		CountDownLatch fired = new CountDownLatch(1);
		store.register(api -> fired.countDown());
		// The count is already zero right after register, so the listener ran during the register
		// call itself.
		assertEquals(0, fired.getCount());
	}

}
