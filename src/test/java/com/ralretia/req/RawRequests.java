/*
 * Turns a request into its wire bytes and then back into an untyped GameRequest, the form
 * RequestFactory receives. bytes must call prepareToWrite before writeToStream. raw keeps calling
 * readFromStream on one request until it returns a negative code; the tests see -2 for a complete
 * request and -1 for no data.
 */
package com.ralretia.req;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Requests as the connection's reader sees them: written, then read back raw.
 */
public class RawRequests {

    public static byte[] bytes(GameRequest r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.prepareToWrite();
        r.writeToStream(out);
        return out.toByteArray();
    }

    public static GameRequest raw(GameRequest r) throws IOException {
        InputStream in = new ByteArrayInputStream(bytes(r));
        GameRequest raw = new GameRequest();
        int code;
        do {
            code = raw.readFromStream(in);
        } while (code >= 0);
        return raw;
    }
}
