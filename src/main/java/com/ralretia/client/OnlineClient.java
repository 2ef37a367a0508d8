/*
 * Contract for a connected game client. write sends requests and the dequeue variants receive
 * them. ping, flush, disconnect and releaseClients manage the link, and setApplication supplies
 * the stop signal that dequeue and waitFor may raise as ShutdowningException.
 */
package com.ralretia.client;

import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;

import java.io.IOException;

public interface OnlineClient {

    void write(GameRequest r);

    /**
     * Method that can throw an exception during shutdown.
     * 
     * @throws ShutdowningException
     */
    GameRequest dequeue() throws ShutdowningException;

    Iterable<GameRequest> dequeueAll();

    RequestFactory getRequestFactory();

    void setRequestFactory(RequestFactory factory);

    GameRequest makeRequest(GameRequest r) throws IOException;

    /**
     * Unlike dequeue, this hands interruption to the caller instead of watching for application
     * shutdown.
     */
    GameRequest interruptibleDequeue() throws InterruptedException;

    GameRequest waitFor(int id) throws ShutdowningException;

    boolean isShutdown();

    void ping();

    void flush();

    void releaseClients() throws InterruptedException;

    void disconnect();

    boolean isDisconnected();

    /** Get the server */
    String getServer();

    /** Get the port */
    int getPort();

    void setApplication(ApplicationShutdown application);

}
