/*
 * Wraps one BuddyListRequest message. The client sends an action and a list kind, plus a buddy id
 * when the action names one. The server's reply is parsed from the raw payload, and getBuddyList
 * turns its entries into a BuddyList.
 */
package com.ralretia.req;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.BuddyListRequest;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Changes or subscribes to the buddy or ignore list. The server answers with the full list of
 * that kind.
 */
public class ClientBuddyListRequest extends GameRequest {

    public static final int TYPE = 8;

    private final BuddyListRequest fMsg;

    public ClientBuddyListRequest(BuddyListRequest.Action action, BuddyListRequest.Kind kind) {
        this(BuddyListRequest.newBuilder().setAction(action).setKind(kind).build());
    }

    public ClientBuddyListRequest(BuddyListRequest.Action action, int buddyId,
            BuddyListRequest.Kind kind) {
        this(BuddyListRequest.newBuilder().setAction(action).setBuddyId(buddyId).setKind(kind)
                .build());
    }

    public ClientBuddyListRequest(BuddyListRequest msg) {
        super(TYPE);
        fMsg = msg;
    }

    ClientBuddyListRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.BuddyListRequest.parseFrom(raw.payload());
    }

    @Override
    public BuddyListRequest message() {
        return fMsg;
    }

    /**
     * @return true for the buddy list, false for the ignore list
     */
    public boolean isBuddyList() {
        // Any kind other than BUDDY counts as the ignore list.
        return fMsg.getKind() == BuddyListRequest.Kind.BUDDY;
    }

    /**
     * @return the full list the server sent
     */
    public BuddyList getBuddyList() {
        // Builds a fresh list on every call, empty when the message has no entries; entries are
        // added in message order, each with null as the fourth argument.
        BuddyList list = new BuddyList();
        for (BuddyListRequest.Entry e : fMsg.getEntriesList()) {
            list.add(e.getId(), e.getBuddyId(), e.getTime(), null, e.getName());
        }
        return list;
    }
}
