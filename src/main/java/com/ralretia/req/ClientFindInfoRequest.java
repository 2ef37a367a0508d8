/*
 * Has no message(), so its raw payload bytes are kept and written back unchanged.
 */
package com.ralretia.req;

/**
 * Find results from the server, handed to the controller as they are.
 */
public class ClientFindInfoRequest extends GameRequest {

    public static final int TYPE = 14;

    ClientFindInfoRequest(GameRequest raw) {
        super(raw);
    }
}
