/*
 * Connects a socket to the client through two threads. A NetReader parses GameRequests from the
 * input stream and hands each one to incoming, which queues everything except pings on
 * fReceiptQueue for the dequeue methods. A NetWriter drains its own queue onto the output stream.
 * A lost connection on either thread goes through setDisconnected, which marks the layer and
 * queues GameRequest.POISON_PILL so that a blocked dequeue wakes. shutdown tears down in a fixed
 * order: stop reading, send a disconnect request and wait until it is written, stop the writer,
 * then close the socket.
 */
package com.ralretia.client;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestLayer;
import com.ralretia.req.RequestReader;
import com.ralretia.req.RequestWriter;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLayer implements RequestLayer {
    private static final Logger log = LoggerFactory
            .getLogger(NetworkLayer.class);
    /**
     * Set only by shutdown; once true, incoming drops everything except a disconnect, which it
     * answers with notifyAll instead of queueing.
     */
    private boolean fShutdowned = false;

    /**
     * Null when the layer is built from a RequestWriter alone, and getReader then returns null.
     */
    private NetReader fReader;
    private final RequestWriter fWriter;
    private Socket fSocket;

    /**
     * Unbounded, so put never blocks for space; filled through enqueue by incoming,
     * setDisconnected and outside callers, and emptied by the dequeue methods.
     */
    private final BlockingQueue<GameRequest> fReceiptQueue = new LinkedBlockingQueue<GameRequest>();

    private boolean fAborted;
    private boolean fDisconnected;

    /**
     * Writer-only layer: no socket and no reader thread, so the receipt queue only holds what
     * callers enqueue themselves.
     */
    public NetworkLayer(RequestWriter writer) {
        fWriter = writer;
    }

    /**
     * Both threads start here, so the reader can call incoming before this constructor returns.
     */
    public NetworkLayer(Socket s) throws IOException {
        log.info("NetworkLayer starting");
        fSocket = s;
        fReader = new NetReader(fSocket.getInputStream());
        fWriter = new NetWriter(fSocket.getOutputStream());
        fReader.start();
        ((NetWriter) fWriter).start();
    }

    /**
     * Blocks until a request arrives. A poison pill becomes DisconnectException only once the
     * layer is disconnected; a pill queued while still connected, as releaseClients does, is
     * returned to the caller as is.
     */
    public GameRequest dequeue() throws InterruptedException {
        log.trace("NetworkLayer.dequeue");
        GameRequest req = fReceiptQueue.take();
        if (req == null || req == GameRequest.POISON_PILL) {
            if (isDisconnected()) {
                log.info("NetworkLayer.dequeue disconnection thrown");
                throw new DisconnectException("disconnection");
            }
        }

        return req;
    }

    /**
     * Waits at most timeout microseconds and returns null on expiry; OnlineClientImpl passes
     * 100000, which is 0.1 seconds. Unlike the blocking dequeue, a pill comes back as a request
     * rather than as DisconnectException.
     */
    public GameRequest dequeue(long timeout) throws InterruptedException {
        log.trace("NetworkLayer.dequeue: " + timeout);
        return fReceiptQueue.poll(timeout, TimeUnit.MICROSECONDS);
    }

    @Override
    public List<GameRequest> dequeueAll() throws InterruptedException {
        List<GameRequest> requests = Lists.newArrayList();
        requests.add(fReceiptQueue.take());
        fReceiptQueue.drainTo(requests);
        return requests;
    }

    /**
     * Pings are dropped here, so the receipt queue never holds one. A null request is not filtered
     * and reaches put, which LinkedBlockingQueue rejects with NullPointerException.
     */
    public void enqueue(GameRequest r) throws InterruptedException {
        if (r != null && r.isPing()) {
            return;
        }

        fReceiptQueue.put(r);
    }

    public void flush() {
        // Do nothing
    }

    public RequestWriter getWriter() {
        return fWriter;
    }

    public RequestReader getReader() {
        return fReader;
    }

    /**
     * Reader thread: builds one GameRequest at a time from the buffered socket stream and stops on
     * end of stream, a socket timeout, an I/O error or a shutdown request.
     */
    public class NetReader extends Thread implements RequestReader {
        private boolean fContinue = true;
        private final BufferedInputStream fIn;

        public NetReader(InputStream in) {
            fIn = new BufferedInputStream(in);
        }

        /**
         * Only clears the flag; a read already blocked on the socket returns once
         * NetworkLayer.shutdown shuts down the socket input.
         */
        public synchronized void shutdown() {
            log.debug("Reader thread asked for shutdown...");
            fContinue = false;
        }

        public void run() {
            readLoop:
            while (!isShutdowned()) {
                try {
                    // A fresh request for each message. readFromStream is called on it until it
                    // yields -2, which hands it on, or -1, which means end of stream; any other
                    // code keeps reading into the same object.
                    GameRequest r = new GameRequest();
                    int code = 0;

                    do {
                        code = r.readFromStream(fIn);

                        // A shutdown request also leaves the inner loop, even mid-request. If r is
                        // a disconnect, the outer loop ends at once; otherwise continue re-checks
                        // isShutdowned and exits there. Both paths reach the notify below.
                        if (code == -2
                                || isShutdowned()) {
                            if (!isShutdowned()) {
                                try {
                                    // Failures in incoming are logged and swallowed, so one bad
                                    // request does not stop the reader.
                                    NetworkLayer.this.incoming(r);
                                } catch (Exception e) {
                                    log.error("error:", e);
                                }

                                r = null;
                            } else if (r.isDisconnect()) {
                                r = null;
                                log.trace("NetworkLayer: disconnection from server");
                                break readLoop;
                            }

                            continue readLoop;
                        }
                    } while (code != -1);

                    // We are here because we got -1 from read
                    setDisconnected();
                    // Returning here skips the notify at the end of run.
                    log.debug("Connection to server is closed");
                    return;
                } catch (SocketTimeoutException se) {
                    // A timeout leaves two poison pills on the queue, one from setDisconnected and
                    // one from the enqueue below, then breaks to the notify.
                    log.error("SocketTimeOut I/O Exception", se);
                    log.info("got timeout from socke");
                    setDisconnected();

                    try {
                        enqueue(GameRequest.POISON_PILL);
                    } catch (InterruptedException e) {
                        log.error("Exception caught", e);
                    }
                    break;
                } catch (SocketException se) {
                    // A reset connection: marked disconnected, which queues the pill for dequeue.
                    // Returns directly, so the notify below does not run.
                    setDisconnected();
                    return;
                } catch (IOException ioe) {
                    // Unexpected
                    log.error("Unhandled I/O Exception", ioe);
                    setDisconnected();

                    if (!isShutdowned()) {
                        GameHelper
                                .reportException("IOerror reading", ioe);
                    }

                    break;
                }
            }

            // Wakes one thread waiting on the layer's monitor whenever the reader leaves its loop
            // by break or by failing the shutdown check.
            synchronized (NetworkLayer.this) {
                NetworkLayer.this.notify();
            }

            log.info("NetworkLayer[Reader]: terminated");
        }

        /**
         * Synchronized like shutdown, so the reader thread sees the flag written by the thread
         * that asked it to stop.
         */
        public synchronized boolean isShutdowned() {
            return !fContinue;
        }

    }

    public synchronized boolean isShutdown() {
        return fShutdowned;
    }

    /**
     * Runs on the reader thread under the layer lock, so it waits while shutdown holds that lock.
     * Before shutdown every request goes to enqueue; after it, a disconnect wakes all threads
     * waiting on the layer and anything else is dropped.
     */
    public synchronized void incoming(GameRequest r) throws IOException {
        if (fShutdowned && r.isDisconnect()) {
            log.info("NetworkLayer: got a disconnection from server");
            notifyAll();
        } else if (!fShutdowned) {
            try {
                enqueue(r);
            } catch (InterruptedException e) {
                log.error("Exception while queueing: " + r, e);
            }
        }
    }

    /**
     * Writer thread: send queues requests, run writes them one at a time in queue order, and ack
     * lets a caller block until a write completes.
     */
    public class NetWriter extends Thread implements RequestWriter {
        private final BufferedOutputStream fOut;
        private final BlockingQueue<GameRequest> fWritingQueue = new LinkedBlockingQueue<GameRequest>();
        /**
         * Number of threads blocked in ack; release skips notifyAll when it is zero.
         */
        private int fWaitingThread;
        /**
         * One flag shared by every send: send clears it and each finished write sets it, so ack
         * returns after whichever queued request is written next.
         */
        private boolean fRequestWritten;

        public NetWriter(OutputStream out) {
            fOut = new BufferedOutputStream(out);
        }

        /**
         * The interrupt makes a blocked take throw, or the loop check fail, so run ends; requests
         * still queued are never written.
         */
        public synchronized void shutdown() {
            interrupt();
        }

        /**
         * Blocks on r's own monitor until r reports written, looping so an early wakeup waits
         * again; an interrupt returns at once, possibly before r is written.
         */
        public void wait(GameRequest r) {
            synchronized (r) {
                while (!r.written()) {
                    try {
                        r.wait();
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }

        /**
         * Returns at once if a write has completed since the last send; otherwise waits on the
         * writer's monitor until release sets the flag or the thread is interrupted.
         */
        public synchronized void ack() {
            fWaitingThread++;

            while (!fRequestWritten) { // Careful for spurious wakeups
                try {
                    wait();
                } catch (InterruptedException ie) {
                    break;
                } finally {
                    fWaitingThread--;
                }
            }
        }

        /**
         * Called after each successful write and on both failure paths, so ack callers are woken
         * even when a write fails.
         */
        public synchronized void release() {
            fRequestWritten = true;

            if (fWaitingThread > 0) {
                notifyAll();
            }
        }

        /**
         * Clears the written flag before queueing, so a following ack waits for a write. If the
         * calling thread is interrupted, put throws and r is not queued.
         */
        public synchronized void send(GameRequest r) {
            fRequestWritten = false;
            if (!r.isPing()) {
                log.debug("queueing: " + r);
            }
            try {
                fWritingQueue.put(r);
            } catch (InterruptedException e) {

            }
        }

        /**
         * prepareToWrite runs before each write, and setWritten followed by release mark
         * completion for callers of wait and ack.
         */
        public void run() {
            while (!isInterrupted()) {
                GameRequest r = null;

                try {
                    r = fWritingQueue.take();
                } catch (InterruptedException ie) {
                    break;
                }

                try {
                    if (!r.isPing()) {
                        log.debug("wrote: " + r);
                    }

                    r.prepareToWrite();

                    r.writeToStream(fOut);
                    r.setWritten();
                    release();

                } catch (SocketException se) {
                    log.error("ex:", se);
                    log.info("Connection reset by peer!");
                    // Wakes ack first: shutdown waits in it holding the lock setDisconnected takes.
                    release();
                    setDisconnected();
                    return;
                } catch (Exception ioe) {
                    // Any other failure also wakes ack callers and marks the layer disconnected;
                    // break, unlike return, still reaches the closing log line.
                    log.error("Exception while writing: ", ioe);
                    release();
                    setDisconnected();
                    break;
                }
            }

            log.debug("Writer thread shutdowned succesfully");

        }
    }

    public synchronized boolean isDisconnected() {
        return fDisconnected;
    }

    /**
     * Each call queues another pill, so repeated failures from both threads can leave several
     * pills for dequeue to consume.
     */
    public synchronized final void setDisconnected() {
        fDisconnected = true;

        try {
            enqueue(GameRequest.POISON_PILL);

        } catch (InterruptedException e) {
            log.error("Interruption when disconnecting", e);
        } catch (Exception e) {
            log.error("Fatal exception in setDisconnect", e);
        }
    }

    /**
     * Only records the request; nothing in this class reads fAborted except isAborted.
     */
    public synchronized void abort() {
        fAborted = true;
    }

    public synchronized boolean isAborted() {
        return fAborted;
    }

    /**
     * Holds the layer lock for its whole run, including the wait in ack, so incoming and
     * setDisconnected on other threads block until it finishes.
     */
    public synchronized void shutdown() {
        log.info("Shutdown");
        fShutdowned = true;

        // Only the socket constructor creates a reader, so fSocket is set here; after
        // shutdownInput, reads on the socket see end of stream.
        if (fReader != null) {
            fReader.shutdown();
            try {
                log.info("Shutdown input of socket");
                fSocket.shutdownInput();
            } catch (IOException e) {
                log.error("Exception caught", e);
            }
        }

        // Skipped once disconnected, since the writer may have stopped, and ack would then wait
        // for a write that never happens.
        if (fWriter != null && !isDisconnected()) {
            log.info("Shutdown sending disconnect request");
            fWriter.send(new ClientDisconnectRequest());
            fWriter.ack();
        }

        if (fWriter != null) {
            // The interrupt comes only after ack has seen the disconnect request written, so it
            // cannot stop that request from being sent.
            fWriter.shutdown();
            try {
                log.info("Shutdown socket output");
                if (fSocket != null) {
                    fSocket.shutdownOutput();
                }
            } catch (IOException e) {
                log.error("Exception caught", e);
            }
        }

        log.info("Closing socket...");
        if (fSocket != null) {
            try {
                fSocket.close();
            } catch (IOException e) {
                log.error("Exception caught", e);
            }
        }
    }

}
