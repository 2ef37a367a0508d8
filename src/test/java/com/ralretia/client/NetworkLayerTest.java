/*
 * Checks NetworkLayer's queue and its disconnect handling. A layer built with a null RequestWriter
 * is fed through enqueue to show that pings never leave dequeue. A real loopback pair shows that a
 * reset or a malformed request makes dequeue return POISON_PILL and marks the layer disconnected.
 * A NetWriter over a stream that always throws shows that shutdown still returns.
 */
package com.ralretia.client;

import static com.ralretia.req.RawRequests.raw;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralretia.req.ChatRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.RequestWriter;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.junit.Test;

public class NetworkLayerTest {

    /** A ping, still raw as the reader queues it, never reaches the queue's readers. */
    @Test
    public void pingsAreDroppedAtTheQueue() throws Exception {
        // No writer: enqueue and dequeue act on the queue alone.
        NetworkLayer layer = new NetworkLayer((RequestWriter) null);
        layer.enqueue(raw(new NetworkPingRequest(1L)));
        GameRequest chat = raw(new ChatRequest("bob", "hi", -1));
        layer.enqueue(chat);
        assertSame(chat, layer.dequeue(100000L));
        // Nothing is left once the chat is taken, so the timed dequeue returns null.
        assertNull(layer.dequeue(10000L));
    }

    /** A reset connection, or a request with a bad length, marks the layer disconnected and wakes dequeue. */
    @Test(timeout = 20000)
    public void aLostConnectionWakesDequeue() throws Exception {
        for (boolean reset : new boolean[] {true, false}) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
                    Socket peer = server.accept()) {
                NetworkLayer layer = new NetworkLayer(socket);
                if (reset) {
                    // Linger on with 0 makes close send a reset instead of a normal end of stream.
                    peer.setSoLinger(true, 0);
                    peer.close();
                } else {
                    // Twelve zero bytes, which the layer reads as a request with a bad length.
                    peer.getOutputStream().write(new byte[12]);
                }
                assertSame(GameRequest.POISON_PILL, layer.dequeue(5000000L));
                assertTrue(layer.isDisconnected());
                layer.shutdown();
            }
        }
    }

    /** shutdown of a layer with no socket, whose disconnect request fails to write, returns. */
    @Test(timeout = 10000)
    public void shutdownWithoutSocketOverABrokenStream() throws Exception {
        // NetWriter is an inner class and needs an outer layer; this throwaway one serves only for
        // that. Every write fails as a broken pipe.
        NetworkLayer.NetWriter writer = new NetworkLayer((RequestWriter) null).new NetWriter(new OutputStream() {
            @Override
            public void write(int b) throws SocketException {
                throw new SocketException("Broken pipe");
            }
        });
        writer.start();
        NetworkLayer layer = new NetworkLayer(writer);
        // shutdown sends its disconnect request through the failing writer; the test passes if it
        // returns and marks the layer shut down.
        layer.shutdown();
        assertTrue(layer.isShutdown());
    }
}
