package com.ralretia.application.api;

import com.ralretia.util.ApiHelper;
import com.ralretia.util.AsyncExecutor;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.protobuf.ExtensionRegistry;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch and return the series of products data for the different days of Wonder games 
 *
 */
public class CandyStoreAPI extends ApiHelper {
	
	/**
	 * Shared by every instance; fetch results and failures are logged here.
	 */
	private static Logger log = LoggerFactory.getLogger(CandyStoreAPI.class);
	
	public static ExtensionRegistry registry = ExtensionRegistry.newInstance();
	
	private String serverUrl;
	private String locale;
	private String agent;
	
	protected CandyStorePB.CandyStore fetchedProducts;
	
	/**
	 * Listener to get informed or requested data (news) is available
	 *
	 */
	public interface Listener {
		void productsFetched(CandyStoreAPI api);
	}
	private Set<Listener> listeners = Sets.newHashSet();

	/**
	 * Starts a fetch at once, so listeners registered later get the data through register rather
	 * than by waiting.
	 */
	public CandyStoreAPI(String serverUrl, String locale, String agent) {
		this.serverUrl = serverUrl;
		this.locale = locale;
		this.agent = agent;
		fetch();
	}
    
    /**
     * serverUrl is put ahead of the caller's parameters so it fills the leading %s. For example,
     * format "lang=%s&app=%s" with ("fr", "x") gives "<serverUrl>?json=1&lang=fr&app=x". A literal
     * % in format must be written %%.
     */
    protected String buildRequest(String format, Object ... parameters) {
		List<Object> args = Lists.asList(serverUrl, parameters);
		return String.format("%s?json=1&" + format, args.toArray());
	}

	/**
	 * Null until the first fetch ends. After a failure it is the empty default instance, not null.
	 */
	public CandyStorePB.CandyStore getProducts() {
	    return fetchedProducts;
	}
	
	public void fetch() {
		AsyncExecutor.getInstance().execute("news", new AsyncExecutor.AsyncRunnable() {

			@Override
			public Object run(String method) throws Exception {
				return goryFetch();
			}
		}, new AsyncExecutor.AsyncHandler() {

			@Override
			public void handleResult(String method, Object o) {
				fetchedProducts = (CandyStorePB.CandyStore) o;
				fire();
			}

			@Override
			public void handleException(String method, Throwable t) {
				log.error("Error", t);
				
				// On failure listeners are not fired, but the value is now non-null, so the next
				// register call fires with this empty store.
				fetchedProducts = CandyStorePB.CandyStore.getDefaultInstance();
			}});
	}
	
	private CandyStorePB.CandyStore goryFetch() throws IOException, Exception {
		String url = buildRequest("lang=%s&app=%s", URLEncoder.encode(locale, "UTF-8"), URLEncoder.encode(agent, "UTF-8"));
		return sendRequest(url, CandyStorePB.CandyStore.getDefaultInstance(), registry);
	}
	
	public void register(Listener l) {
		listeners.add(l);
		
		// Already present ? fire
		if (fetchedProducts != null) {
		    // Only the listener just added, so the others are not called again.
		    try {
		        l.productsFetched(this);
		    }
		    catch (Exception e) {
		        // Listener failures are ignored
		    }
		}
	}
	
	public void unregister(Listener l) {
		listeners.remove(l);
	}
	
	/**
	 * Inform listeners data is available from network
	 */
	private void fire() {
		for (Listener l : listeners) {
			try {
				l.productsFetched(this);
			}
			catch (Exception e) {
				// Listener failures are ignored
			}
		}
	}

}
