/*
 * Adds the accepted-invitation type to its parent, plus two getters that read the table id and the
 * password from the reply returned by message().
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The invitee accepts an invitation. The server sends both users the table to join and its
 * password.
 */
public class GameInvitationAcceptedRequest extends InvitationReplyRequest {

    public static final int TYPE = 19;

    public GameInvitationAcceptedRequest(PBGame.Invitation invitation) {
        super(TYPE, invitation);
    }

    /**
     * Takes a ready InvitationReply, for when the game and password are already set in it.
     */
    public GameInvitationAcceptedRequest(PBRequest.InvitationReply msg) {
        super(TYPE, msg);
    }

    GameInvitationAcceptedRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
    }

    /**
     * @return the id of the table to join
     */
    public int getGame() {
        return message().getGame();
    }

    public String getPassword() {
        return message().getPassword();
    }
}
