/*
 * Base for the requests whose payload is one InvitationReply message that wraps a game invitation.
 * A subclass passes its type code and either a ready message or a bare invitation, which is
 * wrapped here. A raw request read from the connection has its payload parsed instead.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The requests that carry an invitation between the two users: sent, cancelled, denied, accepted.
 */
public abstract class InvitationReplyRequest extends GameRequest {

    private final PBRequest.InvitationReply fMsg;

    protected InvitationReplyRequest(int type, PBRequest.InvitationReply msg) {
        super(type);
        fMsg = msg;
    }

    protected InvitationReplyRequest(int type, PBGame.Invitation invitation) {
        this(type, PBRequest.InvitationReply.newBuilder().setInvitation(invitation).build());
    }

    protected InvitationReplyRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        // If the payload is not an InvitationReply, parseFrom throws and no request is built.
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
