package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The inviter cancels an invitation; the server passes it to the invitee.
 */
public class GameInvitationCancelledRequest extends GameRequest {

    public static final int TYPE = 17;

    private final PBRequest.InvitationReply fMsg;

    public GameInvitationCancelledRequest(PBGame.Invitation invitation) {
        super(TYPE);
        fMsg = PBRequest.InvitationReply.newBuilder().setInvitation(invitation).build();
    }

    GameInvitationCancelledRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.InvitationReply.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.InvitationReply message() {
        return fMsg;
    }

    public PBGame.Invitation getInvitation() {
        return fMsg.getInvitation();
    }
}
