/*
 * Wraps one TableRequest message. Each public constructor sets a type (CREATE, JOIN,
 * JOIN_OR_CREATE or RESURRECT) and its own fields on a builder. It then calls with(), which adds
 * the optional detail, game data and preferences and builds the message. The server's answer is
 * parsed from the raw payload, and the getters read its type, game data, players, the user's id
 * and the table id.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.TableRequest;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Creates, joins or resumes a table. The server answers with the same kind of request, typed
 * JOIN, CREATE or RESURRECT, carrying the table's game data, its players, the user's id at the
 * table and the table id.
 */
public class ClientTableRequest extends GameRequest {

    public static final int TYPE = 11;

    private final TableRequest fMsg;

    /**
     * Creates a table with the given name and password.
     */
    public ClientTableRequest(TableRequest.GameDetail detail, PBGame.GameData data,
            PBGame.PlayerPreferences prefs) {
        // Only detail, data and prefs go in beside the type, and with() drops any of them that is
        // null.
        this(with(TableRequest.newBuilder().setType(TableRequest.Type.CREATE), detail, data, prefs));
    }

    /**
     * Joins a table.
     */
    public ClientTableRequest(String name, String password, int tableId,
            PBGame.PlayerPreferences prefs) {
        this(with(TableRequest.newBuilder().setType(TableRequest.Type.JOIN).setName(name)
                .setPassword(password).setTableId(tableId), null, null, prefs));
    }

    /**
     * Joins an open table playing this game, or creates one.
     */
    public ClientTableRequest(PBGame.GameData data, PBGame.PlayerPreferences prefs) {
        // Passes no detail, so only the type, game data and preferences are sent.
        this(with(TableRequest.newBuilder().setType(TableRequest.Type.JOIN_OR_CREATE), null, data,
                prefs));
    }

    /**
     * Resumes the user's saved seat (resurrect true), or joins the table.
     */
    public ClientTableRequest(String tableId, String name, String password, boolean resurrect,
            PBGame.PlayerPreferences prefs) {
        // Integer.parseInt runs before anything is built: "12" becomes 12, while a non-numeric id
        // throws NumberFormatException. resurrect true picks RESURRECT, and false picks the plain
        // JOIN type.
        this(with(TableRequest.newBuilder()
                .setType(resurrect ? TableRequest.Type.RESURRECT : TableRequest.Type.JOIN)
                .setTableId(Integer.parseInt(tableId)).setName(name).setPassword(password), null,
                null, prefs));
    }

    public ClientTableRequest(TableRequest msg) {
        super(TYPE);
        fMsg = msg;
    }

    ClientTableRequest(GameRequest raw) throws InvalidProtocolBufferException {
        super(raw);
        fMsg = PBRequest.TableRequest.parseFrom(raw.payload());
    }

    private static TableRequest with(TableRequest.Builder b, TableRequest.GameDetail detail,
            PBGame.GameData data, PBGame.PlayerPreferences prefs) {
        // Each part is set only when non-null, so a null leaves that field unset instead of
        // failing. For example, a JOIN with prefs null carries no preferences field.
        if (detail != null) {
            b.setDetail(detail);
        }
        if (data != null) {
            b.setGameData(data);
        }
        if (prefs != null) {
            b.setPreferences(prefs);
        }
        return b.build();
    }

    @Override
    public TableRequest message() {
        return fMsg;
    }

    public TableRequest.Type getTableRequestType() {
        return fMsg.getType();
    }

    public PBGame.GameData getTableData() {
        // Returns protobuf's default GameData when the field is unset.
        return fMsg.getGameData();
    }

    public List<PBGame.Player> getPlayers() {
        return fMsg.getPlayersList();
    }

    /**
     * @return the user's id at the table (0 = leader)
     */
    public int getPlayerID() {
        return fMsg.getPlayerId();
    }

    public int getTableID() {
        return fMsg.getTableId();
    }
}
