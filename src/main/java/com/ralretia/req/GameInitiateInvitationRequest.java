/*
 * Wraps one InitiateInvitation message naming the recipient player and the game data to play. The
 * client builds it from those two parts or from a ready message, and it is parsed back from the
 * raw payload when read.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Invites a user to play; the server passes a GameInvitationRequest to the recipient.
 */
public class GameInitiateInvitationRequest extends GameRequest {

    public static final int TYPE = 15;

    private final PBRequest.InitiateInvitation fMsg;

    public GameInitiateInvitationRequest(PBGame.Player recipient, PBGame.GameData data) {
        this(PBRequest.InitiateInvitation.newBuilder().setRecipient(recipient).setGameData(data)
                .build());
    }

    public GameInitiateInvitationRequest(PBRequest.InitiateInvitation msg) {
        super(TYPE);
        fMsg = msg;
    }

    GameInitiateInvitationRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        // Throws InvalidProtocolBufferException when the payload is not a valid
        // InitiateInvitation.
        fMsg = PBRequest.InitiateInvitation.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.InitiateInvitation message() {
        return fMsg;
    }
}
