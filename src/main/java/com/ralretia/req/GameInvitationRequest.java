package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * An invitation received from another user.
 */
public class GameInvitationRequest extends GameRequest {

    public static final int TYPE = 16;

    private final PBRequest.InvitationReply fMsg;

    public GameInvitationRequest(PBGame.Invitation invitation) {
        super(TYPE);
        fMsg = PBRequest.InvitationReply.newBuilder().setInvitation(invitation).build();
    }

    GameInvitationRequest(GameRequest raw) throws InvalidProtocolBufferException {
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
