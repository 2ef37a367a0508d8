/*
 * Sends a disconnect frame with no data of its own: message() is the default Empty instance, and
 * GameRequest.isDisconnect recognises the frame by its type alone.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

/**
 * Ends the connection; the server closes it without answering.
 */
public class ClientDisconnectRequest extends GameRequest {

    public static final int TYPE = 6;

    public ClientDisconnectRequest() {
        super(TYPE);
    }

    ClientDisconnectRequest(GameRequest raw) {
        super(raw);
    }

    @Override
    public PBRequest.Empty message() {
        return PBRequest.Empty.getDefaultInstance();
    }
}
