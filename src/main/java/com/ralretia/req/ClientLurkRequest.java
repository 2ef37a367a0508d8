/*
 * Wraps one Lurk message. The client fills in only the table id. The server's reply, parsed from
 * the raw payload, adds the game data, the players and the observer's id, which the getters read.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Observes a table. The server answers with the same request carrying the table's game data and
 * players.
 */
public class ClientLurkRequest extends GameRequest {

    public static final int TYPE = 12;

    private final PBRequest.Lurk fMsg;

    public ClientLurkRequest(int tableId) {
        this(PBRequest.Lurk.newBuilder().setTableId(tableId).build());
    }

    public ClientLurkRequest(PBRequest.Lurk msg) {
        super(TYPE);
        fMsg = msg;
    }

    ClientLurkRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.Lurk.parseFrom(raw.payload());
    }

    @Override
    public PBRequest.Lurk message() {
        return fMsg;
    }

    public PBGame.GameData getGameData() {
        // In a request the client built, this field is unset, and protobuf then returns the
        // default GameData instance rather than null.
        return fMsg.getGameData();
    }

    public List<PBGame.Player> getPlayers() {
        return fMsg.getPlayersList();
    }

    /**
     * @return the observer's id, -1
     */
    public int getPlayerID() {
        return fMsg.getPlayerId();
    }
}
