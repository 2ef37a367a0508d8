package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The invitee accepts an invitation. The server sends both users the table to join and its
 * password.
 */
public class GameInvitationAcceptedRequest extends GameRequest {

    public static final int TYPE = 19;

    private final PBRequest.InvitationReply fMsg;

    public GameInvitationAcceptedRequest(PBGame.Invitation invitation) {
        this(PBRequest.InvitationReply.newBuilder().setInvitation(invitation).build());
    }

    public GameInvitationAcceptedRequest(PBRequest.InvitationReply msg) {
        super(TYPE);
        fMsg = msg;
    }

    GameInvitationAcceptedRequest(GameRequest raw) throws InvalidProtocolBufferException {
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

    /**
     * @return the id of the table to join
     */
    public int getGame() {
        return fMsg.getGame();
    }

    public String getPassword() {
        return fMsg.getPassword();
    }
}
