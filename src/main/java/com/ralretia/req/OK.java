/*
 * Request of type 1 that wraps an Ok message, built from a ready message or parsed from a raw
 * request's payload. Its getters read the protocol version, whether a game can be resumed, the
 * player and the maximum number of trial games straight from that message.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The server's acceptance of a login or a rights refresh: its protocol version and the user.
 */
public class OK extends GameRequest {

    public static final int TYPE = 1;

    private final PBRequest.Ok fMsg;

    public OK(PBRequest.Ok msg) {
        super(TYPE);
        fMsg = msg;
    }

    OK(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Ok.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Ok message() {
        return fMsg;
    }

    public int getProtocolVersion() {
        return fMsg.getProtocolVersion();
    }

    public boolean getResumableGame() {
        return fMsg.getResumableGame();
    }

    public PBGame.Player getPlayer() {
        return fMsg.getPlayer();
    }

    public int getMaxTrialGames() {
        return fMsg.getMaxTrialGames();
    }
}
