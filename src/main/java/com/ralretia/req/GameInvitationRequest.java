/*
 * Carries an invitation under its own type, with storage and raw parsing left to
 * InvitationReplyRequest.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * An invitation received from another user.
 */
public class GameInvitationRequest extends InvitationReplyRequest {

    public static final int TYPE = 16;

    public GameInvitationRequest(PBGame.Invitation invitation) {
        super(TYPE, invitation);
    }

    GameInvitationRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
    }
}
