/*
 * Relays game invitations in both directions. The handle methods pass each incoming invitation
 * request to every registered listener. The send, cancel, deny and accept methods write the
 * matching request to the server through the OnlineClient. Outgoing calls never notify local
 * listeners; only the handle methods do.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.GameInitiateInvitationRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationClient {

    private static final Logger log = LoggerFactory.getLogger(InvitationClient.class);
    
    /**
     * Listeners are called in registration order, and one added twice is called twice.
     */
    private List<InvitationListener> listeners = new ArrayList<InvitationListener>();
    private OnlineClient client;

    public InvitationClient(OnlineClient client) {
        this.client = client;
    }

    public void handle(GameInvitationRequest req) {
        // An exception from one listener leaves this loop, so the listeners after it are not
        // called for this invitation.
        for (InvitationListener l : listeners) {
            l.invitationReceived(req.getInvitation());
        }
    }

    public void handle(GameInvitationCancelledRequest req) {
        for (InvitationListener l : listeners) {
            l.invitationCancelled(req.getInvitation());
        }
    }

    public void handle(GameInvitationDeniedRequest req) {
        for (InvitationListener l : listeners) {
            l.invitationDenied(req.getInvitation());
        }
    }

    public void handle(GameInvitationAcceptedRequest req) {
        for (InvitationListener l : listeners) {
            // Acceptance also passes the request's game id and password, which the listener
            // receives as tableId and pwd.
            l.invitationAccepted(req.getInvitation(), req.getGame(), req.getPassword());
        }
    }

    public void sendInvitation(PBGame.Player recipient, PBGame.GameData data) {
        // Writes a new invitation for the given game data to recipient; nothing is stored locally.
        client.write(new GameInitiateInvitationRequest(recipient, data));
    }

    public void cancelInvitation(PBGame.Invitation invitation) {
        client.write(new GameInvitationCancelledRequest(invitation));
    }

    public void denyInvitation(PBGame.Invitation invitation) {
        client.write(new GameInvitationDeniedRequest(invitation));
    }

    public void acceptInvitation(PBGame.Invitation invitation) {
        client.write(new GameInvitationAcceptedRequest(invitation));
    }

    public void addListener(InvitationListener l) {
        listeners.add(l);
    }

    public void removeListener(InvitationListener l) {
        listeners.remove(l);
    }

}
