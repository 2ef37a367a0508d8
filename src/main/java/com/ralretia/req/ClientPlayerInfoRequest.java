/*
 * Wraps one PlayerInfo message holding a client id, a ring flag and, in the server's answer, a
 * player record. The one-argument constructor asks for info without ringing; the others pass the
 * flag through or take a ready message.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Asks for a user's info, or rings them. The server answers the asker with the user's player
 * record; a ring reaches the rung user with the ringer's id.
 */
public class ClientPlayerInfoRequest extends GameRequest {

    public static final int TYPE = 13;

    private final PBRequest.PlayerInfo fMsg;

    public ClientPlayerInfoRequest(int pid) {
        // Ring defaults to false, so this form is a plain info query.
        this(pid, false);
    }

    public ClientPlayerInfoRequest(int pid, boolean ring) {
        this(PBRequest.PlayerInfo.newBuilder().setPlayerId(pid).setRing(ring).build());
    }

    public ClientPlayerInfoRequest(PBRequest.PlayerInfo msg) {
        super(TYPE);
        fMsg = msg;
    }

    ClientPlayerInfoRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.PlayerInfo.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.PlayerInfo message() {
        return fMsg;
    }

    public boolean shouldRing() {
        return fMsg.getRing();
    }

    /**
     * @return the client id asked about, or of the ringer
     */
    public int getPlayerID() {
        return fMsg.getPlayerId();
    }

    public PBGame.Player getPlayer() {
        // Filled in only in answers; in a request the client built, protobuf returns the default
        // Player.
        return fMsg.getPlayer();
    }
}
