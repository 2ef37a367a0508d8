/*
 * Carries the table list in two layers. The outer message holds the table count and the open flag
 * in clear. A TableListContent holding the tables and lobby clients is serialized and deflated
 * into the outer message's content bytes. The building constructor compresses, and the copying one
 * inflates and parses. Both messages are kept, so the getters never inflate again.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.views.PBLobby;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The server's table list and the users shown in the lobby. The lists travel deflated.
 */
public class ClientCompressedTableListRequest extends GameRequest {

    public static final int TYPE = 10;

    private final PBRequest.CompressedTableList fMsg;
    private final PBRequest.TableListContent fContent;

    public ClientCompressedTableListRequest(int nbTables, boolean open, List<PBGame.Table> tables,
            List<PBLobby.LobbyClient> clients) {
        super(TYPE);
        fContent = PBRequest.TableListContent.newBuilder().addAllTables(tables)
                .addAllClients(clients).build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // toByteArray runs only after the try block has closed the stream, because closing
        // finishes the deflate data; bytes taken earlier would be cut short.
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            fContent.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e); // in memory: never happens
        }
        fMsg = PBRequest.CompressedTableList.newBuilder().setNbTables(nbTables).setOpen(open)
                .setContent(ByteString.copyFrom(bytes.toByteArray())).build();
    }

    ClientCompressedTableListRequest(GameRequest raw) throws IOException {
        super(raw);
        fMsg = PBRequest.CompressedTableList.parseFrom(raw.payload());
        // A corrupt deflate stream or a malformed message throws an IOException, which the
        // constructor passes on to its caller.
        try (InflaterInputStream in = new InflaterInputStream(fMsg.getContent().newInput())) {
            fContent = PBRequest.TableListContent.parseFrom(in);
        }
    }

    @Override
    public PBRequest.CompressedTableList message() {
        return fMsg;
    }

    public int getNbTables() {
        return fMsg.getNbTables();
    }

    /**
     * @return true while the server takes new users
     */
    public boolean isOpen() {
        return fMsg.getOpen();
    }

    public List<PBGame.Table> getList() {
        return fContent.getTablesList();
    }

    public List<PBLobby.LobbyClient> getClients() {
        return fContent.getClientsList();
    }
}
