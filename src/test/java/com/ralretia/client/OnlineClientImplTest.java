package com.ralretia.client;

import static com.ralretia.req.RawRequests.raw;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.ClientRefreshRightsRequest;
import com.ralretia.req.OK;
import com.ralretia.req.RequestWriter;

import org.junit.Test;

public class OnlineClientImplTest {

    /** waitFor takes one reply: another id gives null and is not put back. */
    @Test
    public void waitForDropsAReplyWithAnotherId() throws Exception {
        NetworkLayer layer = new NetworkLayer((RequestWriter) null);
        OnlineClientImpl client = new OnlineClientImpl(layer);
        ClientRefreshRightsRequest asked = new ClientRefreshRightsRequest();
        layer.enqueue(raw(new OK(PBRequest.Ok.getDefaultInstance()).replyTo(new ClientRefreshRightsRequest())));
        layer.enqueue(raw(new OK(PBRequest.Ok.getDefaultInstance()).replyTo(asked)));
        assertNull(client.waitFor(asked.id()));
        assertTrue(client.waitFor(asked.id()) instanceof OK);
    }
}
