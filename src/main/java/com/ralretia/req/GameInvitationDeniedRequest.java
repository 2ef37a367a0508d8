/*
 * Differs from the other invitation requests only by its type; InvitationReplyRequest keeps the
 * invitation and handles the raw payload.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The invitee turns an invitation down; the server passes it to the inviter.
 */
public class GameInvitationDeniedRequest extends InvitationReplyRequest {

    public static final int TYPE = 18;

    public GameInvitationDeniedRequest(PBGame.Invitation invitation) {
        super(TYPE, invitation);
    }

    GameInvitationDeniedRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
    }
}
