/*
 * Contract for the reading side of a connection, which can be stopped and asked whether it has
 * stopped.
 */
package com.ralretia.req;

/**
 * Reads requests from the server until shut down.
 */
public interface RequestReader {

    void shutdown();

    boolean isShutdowned();
}
