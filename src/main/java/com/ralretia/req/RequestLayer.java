/*
 * Contract for the queue between a connection and the game code. Incoming requests are taken with
 * the blocking, timed or batch dequeue, and outgoing ones go through the writer. The layer also
 * exposes its reader and reports its shutdown and disconnection state.
 */
package com.ralretia.req;

import java.util.List;

/**
 * A two-way request queue over a connection: requests read from the server are dequeued here,
 * and requests to the server go through the writer.
 */
public interface RequestLayer {

    RequestWriter getWriter();

    RequestReader getReader();

    /**
     * Blocks until a request arrives.
     */
    GameRequest dequeue() throws InterruptedException;

    /**
     * Waits at most the given number of microseconds; null if nothing arrived.
     */
    GameRequest dequeue(long micros) throws InterruptedException;

    /**
     * Blocks for one request, then takes all that are queued.
     */
    List<GameRequest> dequeueAll() throws InterruptedException;

    void enqueue(GameRequest r) throws InterruptedException;

    void flush();

    boolean isShutdown();

    void shutdown();

    boolean isDisconnected();
}
