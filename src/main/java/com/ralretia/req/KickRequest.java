/*
 * Request of type 20 that carries the id of the player to put out of the table. It is built from a
 * Player, from a ready Kick message, or parsed from a raw request's payload.
 */
package com.ralretia.req;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The table leader puts a player out of the table.
 */
public class KickRequest extends GameRequest {

    public static final int TYPE = 20;

    private final PBRequest.Kick fMsg;

    /**
     * Only the player's id goes into the message.
     */
    public KickRequest(Player player) {
        this(PBRequest.Kick.newBuilder().setPlayerId(player.getID()).build());
    }

    public KickRequest(PBRequest.Kick msg) {
        super(TYPE);
        fMsg = msg;
    }

    KickRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Kick.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Kick message() {
        return fMsg;
    }
}
