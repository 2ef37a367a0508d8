/*
 * Checks two rules of OnlineClientImpl over a NetworkLayer fed by hand or a RequestLayer proxy.
 * waitFor takes exactly one queued reply and returns null when its id differs, and dequeueAll
 * drops raw pings from what the layer hands over.
 */
package com.ralretia.client;

import static com.ralretia.req.RawRequests.raw;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientRefreshRightsRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.OK;
import com.ralretia.req.RequestLayer;
import com.ralretia.req.RequestWriter;
import com.google.common.collect.Iterables;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

public class OnlineClientImplTest {

    /** waitFor takes one reply: another id gives null and is not put back. */
    @Test
    public void waitForDropsAReplyWithAnotherId() throws Exception {
        NetworkLayer layer = new NetworkLayer((RequestWriter) null);
        OnlineClientImpl client = new OnlineClientImpl(layer);
        ClientRefreshRightsRequest asked = new ClientRefreshRightsRequest();
        // This OK answers a new request, not asked, so its id does not match.
        layer.enqueue(raw(new OK(PBRequest.Ok.getDefaultInstance()).replyTo(new ClientRefreshRightsRequest())));
        layer.enqueue(raw(new OK(PBRequest.Ok.getDefaultInstance()).replyTo(asked)));
        // The first waitFor takes the mismatched reply and gives null; the second gets the
        // matching one, so the first was not put back.
        assertNull(client.waitFor(asked.id()));
        assertTrue(client.waitFor(asked.id()) instanceof OK);
    }

    /** dequeueAll skips pings that the layer hands over raw. */
    @Test
    public void dequeueAllSkipsRawPings() throws Exception {
        List<Object> queued = List.of(raw(new NetworkPingRequest(1L)), raw(new ChatRequest("bob", "hi", -1)));
        // The proxy answers every RequestLayer call with the same list of a ping and a chat.
        RequestLayer layer = (RequestLayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RequestLayer.class }, (p, m, a) -> queued);
        assertTrue(Iterables.getOnlyElement(new OnlineClientImpl(layer).dequeueAll()) instanceof ChatRequest);
    }
}
