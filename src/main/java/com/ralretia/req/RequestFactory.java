/*
 * Maps each known type code to the constructor that parses a raw request again as its typed
 * subclass. The table is filled once, when the class is loaded, and is only read after that.
 * makeRequest looks up the raw request's type and either hands the request to the matching
 * constructor, which parses the payload, or returns it unchanged.
 */
package com.ralretia.req;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a raw request, as read from the connection, into its typed subclass by its type code.
 */
public class RequestFactory {

    /**
     * Every typed subclass has a constructor that takes the raw request, so its constructor
     * reference fits this interface. Their InvalidProtocolBufferException is an IOException, so it
     * passes through make.
     */
    private interface Maker {
        GameRequest make(GameRequest raw) throws IOException;
    }

    private static final Map<Integer, Maker> sMakers = new HashMap<Integer, Maker>();

    static {
        // If two subclasses shared a type code, only the later put would stay in the map, because
        // put replaces the earlier entry.
        sMakers.put(OK.TYPE, OK::new);
        sMakers.put(ServerErrorRequest.TYPE, ServerErrorRequest::new);
        sMakers.put(NetworkPingRequest.TYPE, NetworkPingRequest::new);
        sMakers.put(ClientAuthRequest.TYPE, ClientAuthRequest::new);
        sMakers.put(ClientRefreshRightsRequest.TYPE, ClientRefreshRightsRequest::new);
        sMakers.put(ClientDisconnectRequest.TYPE, ClientDisconnectRequest::new);
        sMakers.put(ChatRequest.TYPE, ChatRequest::new);
        sMakers.put(ClientBuddyListRequest.TYPE, ClientBuddyListRequest::new);
        sMakers.put(ClientTableListRequest.TYPE, ClientTableListRequest::new);
        sMakers.put(ClientCompressedTableListRequest.TYPE, ClientCompressedTableListRequest::new);
        sMakers.put(ClientTableRequest.TYPE, ClientTableRequest::new);
        sMakers.put(ClientLurkRequest.TYPE, ClientLurkRequest::new);
        sMakers.put(ClientPlayerInfoRequest.TYPE, ClientPlayerInfoRequest::new);
        sMakers.put(ClientFindInfoRequest.TYPE, ClientFindInfoRequest::new);
        sMakers.put(GameInitiateInvitationRequest.TYPE, GameInitiateInvitationRequest::new);
        sMakers.put(GameInvitationRequest.TYPE, GameInvitationRequest::new);
        sMakers.put(GameInvitationCancelledRequest.TYPE, GameInvitationCancelledRequest::new);
        sMakers.put(GameInvitationDeniedRequest.TYPE, GameInvitationDeniedRequest::new);
        sMakers.put(GameInvitationAcceptedRequest.TYPE, GameInvitationAcceptedRequest::new);
        sMakers.put(KickRequest.TYPE, KickRequest::new);
        sMakers.put(ChangeVisibilityRequest.TYPE, ChangeVisibilityRequest::new);
    }

    /**
     * @return the typed request; a request of a kind not listed here (a game's own) is returned
     *         raw, for the game to read
     * @throws IOException if the payload does not parse
     */
    public static GameRequest makeRequest(GameRequest raw) throws IOException {
        // Type 20, for instance, finds KickRequest::new and yields a KickRequest. A code with no
        // entry gives a null maker, and the raw request itself is returned.
        Maker maker = sMakers.get(raw.type());
        return maker == null ? raw : maker.make(raw);
    }
}
