package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The invitee turns an invitation down; the server passes it to the inviter.
 */
public class GameInvitationDeniedRequest extends GameRequest {

    public static final int TYPE = 18;

    private final PBRequest.InvitationReply fMsg;

    public GameInvitationDeniedRequest(PBGame.Invitation invitation) {
        super(TYPE);
        fMsg = PBRequest.InvitationReply.newBuilder().setInvitation(invitation).build();
    }

    GameInvitationDeniedRequest(GameRequest raw) throws InvalidProtocolBufferException {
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
