/*
 * Sends a bare rights refresh: the type alone says what is asked, and message() is the default
 * Empty instance.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

/**
 * Asks the server for the user's rights again; it answers OK.
 */
public class ClientRefreshRightsRequest extends GameRequest {

    public static final int TYPE = 5;

    public ClientRefreshRightsRequest() {
        super(TYPE);
    }

    ClientRefreshRightsRequest(GameRequest raw) {
        super(raw);
    }

    @Override
    public PBRequest.Empty message() {
        return PBRequest.Empty.getDefaultInstance();
    }
}
