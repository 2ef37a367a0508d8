/*
 * A request with no data of its own: message() returns the default Empty instance, and the frame's
 * type alone tells the server what is asked.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

/**
 * Asks for the table list; the server answers with a ClientCompressedTableListRequest.
 */
public class ClientTableListRequest extends GameRequest {

    public static final int TYPE = 9;

    public ClientTableListRequest() {
        super(TYPE);
    }

    ClientTableListRequest(GameRequest raw) {
        super(raw);
    }

    @Override
    public PBRequest.Empty message() {
        return PBRequest.Empty.getDefaultInstance();
    }
}
