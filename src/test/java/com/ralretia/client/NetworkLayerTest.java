package com.ralretia.client;

import static com.ralretia.req.RawRequests.raw;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralretia.req.ChatRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.RequestWriter;

import org.junit.Test;

public class NetworkLayerTest {

    /** A ping, still raw as the reader queues it, never reaches the queue's readers. */
    @Test
    public void pingsAreDroppedAtTheQueue() throws Exception {
        NetworkLayer layer = new NetworkLayer((RequestWriter) null);
        layer.enqueue(raw(new NetworkPingRequest(1L)));
        GameRequest chat = raw(new ChatRequest("bob", "hi", -1));
        layer.enqueue(chat);
        assertSame(chat, layer.dequeue(100000L));
        assertNull(layer.dequeue(10000L));
    }
}
