/*
 * Client-side facade over a RequestLayer. Writes go straight to the layer's writer, and reads come
 * off the layer's queue and pass through RequestFactory.makeRequest to become typed requests.
 * Poison pills and nulls skip that conversion and reach callers unchanged. dequeue polls in short
 * slices so that an ApplicationShutdown set through setApplication can stop it with
 * ShutdowningException, while interruptibleDequeue blocks without that check. Every read path
 * except interruptibleDequeue filters out pings.
 */
package com.ralretia.client;

import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.RequestLayer;
import com.ralretia.util.BlockingQueue;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineClientImpl implements OnlineClient {
    private static final Logger log = LoggerFactory.getLogger(OnlineClientImpl.class);

    private final RequestLayer network;
    /**
     * Only stored and returned; makeRequest converts through the static
     * RequestFactory.makeRequest, not through this instance.
     */
    private RequestFactory requestFactory;

    private String server;
    private int port;
    private ApplicationShutdown application;

    public OnlineClientImpl(RequestLayer network) {
        this.network = network;
    }

    /**
     * server and port are kept only for getServer and getPort; the connection is whatever netLayer
     * already holds.
     */
    public OnlineClientImpl(NetworkLayer netLayer, String server, int port) {
        this(netLayer);
        this.server = server;
        this.port = port;
    }

    @Override
    public void write(GameRequest r) {
        network.getWriter().send(r);
    }

    /**
     * Polls in slices of 100000, which NetworkLayer treats as microseconds (0.1 s), and checks for
     * shutdown after each slice, so a stop is seen within about one slice. An interrupt is ignored
     * unless shutdown is under way. Converted NetworkPingRequests are skipped and reading goes on.
     * A closed queue or a conversion error is logged and yields null.
     */
    @Override
    public GameRequest dequeue() throws ShutdowningException {
        try {
            GameRequest req = null;

            do {
                GameRequest request = null;

                do {
                    try {
                        request = network.dequeue(100000L);
                    } catch (InterruptedException e) {
                        throwExceptionIfShutdowning();
                        log.warn("Ignoring interruption", e);
                    }

                    throwExceptionIfShutdowning();
                } while (request == null);

                req = makeRequest(request);
            } while (req instanceof NetworkPingRequest);
            return req;
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (IOException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    /**
     * With no application set this never throws, so dequeue then ends only on a request or an
     * error.
     */
    protected void throwExceptionIfShutdowning() throws ShutdowningException {
        if (application != null && !application.shouldContinue()) {
            log.debug("Online client stopping : application shutting down");
            throw new ShutdowningException();
        }
    }

    /**
     * Blocks until at least one request is queued. The result is a lazy Guava view: the ping
     * filter and makeRequest run each time it is iterated, not here, and a request that fails to
     * convert is returned raw. Returns null if the wait is interrupted or the queue is closed.
     */
    @Override
    public Iterable<GameRequest> dequeueAll() {
        try {
            List<GameRequest> reqs = network.dequeueAll();
            return Iterables.transform(Iterables.filter(reqs, new Predicate<GameRequest>() {
                @Override
                public boolean apply(GameRequest input) {
                    return !input.isPing();
                }
            }), new Function<GameRequest, GameRequest>() {
                @Override
                public GameRequest apply(GameRequest from) {
                    try {
                        return makeRequest(from);
                    } catch (IOException e) {
                        log.error("Exception caught", e);
                        return from;
                    }
                }
            });
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (InterruptedException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    public RequestFactory getRequestFactory() {
        return requestFactory;
    }

    public void setRequestFactory(RequestFactory factory) {
        requestFactory = factory;
    }

    public GameRequest makeRequest(GameRequest r) throws IOException {
        // Pills and nulls come back as is, so callers can still compare them with
        // GameRequest.POISON_PILL by identity.
        if (r == null || r == GameRequest.POISON_PILL) {
            return r;
        }

        return RequestFactory.makeRequest(r);
    }

    /**
     * Has none of the shutdown checks or ping skipping of dequeue; with NetworkLayer, a pill after
     * disconnection surfaces as the unchecked DisconnectException rather than null.
     */
    public GameRequest interruptibleDequeue() throws InterruptedException {
        try {
            return makeRequest(network.dequeue());
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (IOException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    /**
     * Consumes exactly one request. For waitFor(5), a next request with id 7 is logged and
     * dropped, and null is returned. Also returns null for a pill or when dequeue failed.
     */
    public GameRequest waitFor(int id) throws ShutdowningException {
        GameRequest req = dequeue();

        if (req == null || req == GameRequest.POISON_PILL) {
            return null;
        }

        if (req.id() != id) {
            log.debug("got id " + req.id() + " waited " + id + " for req: "
                    + req);
            req = null;
        }

        return req;
    }

    public boolean isShutdown() {
        return network.isShutdown();
    }

    /**
     * NetworkLayer.enqueue discards incoming pings, and dequeue skips any NetworkPingRequest that
     * still gets through.
     */
    public void ping() {
        write(new NetworkPingRequest(System.currentTimeMillis()));
    }

    @Override
    public void flush() {
        network.flush();
    }

    /**
     * Queues a pill so that a thread blocked in a dequeue wakes; dequeue returns that pill to its
     * caller unchanged.
     */
    public void releaseClients() throws InterruptedException {
        network.enqueue(GameRequest.POISON_PILL);
    }

    /**
     * With NetworkLayer this can block until the disconnect request has been written.
     */
    @Override
    public void disconnect() {
        network.shutdown();
    }

    @Override
    public boolean isDisconnected() {
        return network.isDisconnected();
    }

    @Override
    public String getServer() {
        return this.server;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public void setApplication(ApplicationShutdown application) {
        this.application = application;
    }
}
