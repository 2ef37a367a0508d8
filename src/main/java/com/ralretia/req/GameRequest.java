/*
 * Frames game-server requests. readFromStream fills a raw request from a stream over as many calls
 * as the data needs, and a typed subclass is then built from it through the copying constructor.
 * writeToStream sends a frame, first turning message() into payload bytes through prepareToWrite
 * when none are held. New requests take ids from a shared counter, and replies reuse the asking
 * request's id through replyTo. The written flag, guarded by this object's monitor, lets a writing
 * thread tell waiters that the frame has gone out.
 */
package com.ralretia.req;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request exchanged with the game server. On the wire each request is a frame:
 * <pre>
 * int32 length   (bytes that follow: 8 + payload)
 * int32 type     (the request kind, see RequestFactory)
 * int32 id       (a reply carries the id of the request it answers)
 * payload        (the protobuf message of the request kind)
 * </pre>
 * All ints are big-endian. A raw request, as read by readFromStream, knows its type, id and
 * payload bytes; RequestFactory turns it into its typed subclass.
 */
public class GameRequest {

    /**
     * Wakes a blocked reader of a request queue; compared by identity.
     */
    public static final GameRequest POISON_PILL = new GameRequest();

    /**
     * Three big-endian ints: length, type and id. The length field does not count itself, so a
     * frame is 4 + length bytes, and the payload is length - 8.
     */
    private static final int HEADER_SIZE = 12;

    /**
     * Shared by all threads: getAndIncrement gives each new request a distinct id, starting at 1.
     * After Integer.MAX_VALUE the ids wrap to negative values.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * These fields are not final because readFromStream sets type, id and payload after
     * construction, and replyTo changes the id.
     */
    private int fType;
    private int fId;
    private byte[] fPayload;
    private boolean fWritten;

    // Reading state: the header first, then the payload.
    private final byte[] fHeader = new byte[HEADER_SIZE];
    /**
     * Bytes read so far across calls, header included. Below 12, the next call keeps filling the
     * header; from 12 on, it fills the payload.
     */
    private int fRead;

    /**
     * An empty raw request that readFromStream fills.
     */
    public GameRequest() {
    }

    /**
     * A new request of the given kind, with a fresh id.
     */
    protected GameRequest(int type) {
        fType = type;
        fId = sNextId.getAndIncrement();
    }

    /**
     * The typed form of a raw request: same kind, id and payload.
     */
    protected GameRequest(GameRequest raw) {
        fType = raw.fType;
        fId = raw.fId;
        // The array is shared, not copied, so the typed request writes these same bytes.
        fPayload = raw.fPayload;
    }

    public int id() {
        return fId;
    }

    public int type() {
        return fType;
    }

    /**
     * Makes this request the reply to the given one, by taking its id.
     */
    public GameRequest replyTo(GameRequest request) {
        // Overwrites the fresh id from the counter. For example, a reply created with id 57 that
        // answers request 12 goes out with id 12. Returns this so the call can be chained.
        fId = request.id();
        return this;
    }

    /**
     * The payload bytes as read, or as last prepared for writing.
     */
    public byte[] payload() {
        // Never null: when there is no payload yet, each call returns a new empty array.
        return fPayload == null ? new byte[0] : fPayload;
    }

    /**
     * The message a typed request writes as its payload; null keeps the payload as it is.
     */
    protected MessageLite message() {
        return null;
    }

    public boolean isPing() {
        return fType == NetworkPingRequest.TYPE;
    }

    public boolean isDisconnect() {
        return fType == ClientDisconnectRequest.TYPE;
    }

    /**
     * Reads the request bit by bit. Returns -2 once the whole request is read, -1 at end of
     * stream, and otherwise the number of bytes read by this call: call again on the same object.
     */
    public int readFromStream(InputStream in) throws IOException {
        int n;
        if (fRead < HEADER_SIZE) {
            // A read may return fewer bytes than asked for; fRead keeps the offset, so the next
            // call resumes inside the header.
            n = in.read(fHeader, fRead, HEADER_SIZE - fRead);
            if (n < 0) {
                return -1;
            }
            fRead += n;
            if (fRead < HEADER_SIZE) {
                return n;
            }
            // For example, a header starting 00 00 00 0D gives length 13 and a 5-byte payload.
            int length = readInt(fHeader, 0);
            // A length under 8 cannot even hold the type and id; exactly 8 means an empty payload.
            if (length < HEADER_SIZE - 4) {
                throw new IOException("Bad request length " + length);
            }
            fType = readInt(fHeader, 4);
            fId = readInt(fHeader, 8);
            fPayload = new byte[length - (HEADER_SIZE - 4)];
        } else {
            // The offset into the payload is fRead minus the 12 header bytes.
            n = in.read(fPayload, fRead - HEADER_SIZE, fPayload.length - (fRead - HEADER_SIZE));
            if (n < 0) {
                return -1;
            }
            fRead += n;
        }
        // Also reached straight from the header branch: with length 8 the payload is empty, and
        // the request is complete as soon as its header is.
        return fRead == HEADER_SIZE + fPayload.length ? -2 : n;
    }

    /**
     * Serializes the typed payload, if any.
     */
    public void prepareToWrite() {
        MessageLite m = message();
        if (m != null) {
            fPayload = m.toByteArray();
        }
    }

    /**
     * Writes the whole frame and flushes the stream.
     */
    public void writeToStream(OutputStream out) throws IOException {
        // Runs only when nothing is held yet, so a request read from a stream goes out with the
        // bytes it came with.
        if (fPayload == null) {
            prepareToWrite();
        }
        byte[] payload = payload();
        byte[] header = new byte[HEADER_SIZE];
        // The length counts type, id and payload: a 5-byte payload gives 13.
        writeInt(header, 0, payload.length + HEADER_SIZE - 4);
        writeInt(header, 4, fType);
        writeInt(header, 8, fId);
        out.write(header);
        out.write(payload);
        out.flush();
    }

    public synchronized boolean written() {
        return fWritten;
    }

    /**
     * Marks the request written and wakes the threads waiting on it.
     */
    public synchronized void setWritten() {
        // Waiters block on this object's monitor, so the flag is set and notifyAll is called under
        // the same lock that written() uses.
        fWritten = true;
        notifyAll();
    }

    private static int readInt(byte[] b, int off) {
        // Each byte is masked with 0xff before shifting, so a byte such as 0x80 is not
        // sign-extended; 00 00 01 02 reads as 258.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
                | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        // The byte casts keep the low eight bits of each shifted value, writing the most
        // significant byte first to match readInt.
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + fType + ", id=" + fId + "]";
    }
}
