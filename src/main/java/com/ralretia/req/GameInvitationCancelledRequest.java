/*
 * Carries an invitation under its own type; storing the invitation and reading it from a raw
 * payload are left to InvitationReplyRequest.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The inviter cancels an invitation; the server passes it to the invitee.
 */
public class GameInvitationCancelledRequest extends InvitationReplyRequest {

    public static final int TYPE = 17;

    public GameInvitationCancelledRequest(PBGame.Invitation invitation) {
        super(TYPE, invitation);
    }

    GameInvitationCancelledRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
    }
}
