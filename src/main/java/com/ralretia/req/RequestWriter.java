/*
 * Contract for the outgoing side: send queues a request without blocking, ack waits for the writes
 * to catch up, and shutdown stops the writer.
 */
package com.ralretia.req;

/**
 * Writes requests to the server in the order they are sent.
 */
public interface RequestWriter {

    /**
     * Queues the request and returns at once.
     */
    void send(GameRequest r);

    /**
     * Blocks until a write follows the latest send.
     */
    void ack();

    void shutdown();
}
