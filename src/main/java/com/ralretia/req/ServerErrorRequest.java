/*
 * Request of type 2 whose ServerError payload holds a single error id. The id is either set when
 * the request is built or parsed from a raw request, and getErrorID reads it back. The constants
 * name the ids this code refers to.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * An error from the server. In the lobby its id is shown as an alert.
 */
public class ServerErrorRequest extends GameRequest {

    public static final int TYPE = 2;

    /** The kicked player's alert (AbstractController.ALERT_KICKED_OUT). */
    public static final int KICKED_OUT = 7;
    /**
     * Ids 10 to 14 name a full server, a refused login, a wrong table password, a missing table
     * and a missing player.
     */
    public static final int SERVER_FULL = 10;
    public static final int BAD_LOGIN = 11;
    public static final int BAD_TABLE_PASSWORD = 12;
    public static final int NO_SUCH_TABLE = 13;
    public static final int NO_SUCH_PLAYER = 14;

    private final PBRequest.ServerError fMsg;

    public ServerErrorRequest(int errorId) {
        super(TYPE);
        fMsg = PBRequest.ServerError.newBuilder().setErrorId(errorId).build();
    }

    ServerErrorRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.ServerError.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.ServerError message() {
        return fMsg;
    }

    public int getErrorID() {
        return fMsg.getErrorId();
    }
}
