/*
 * Stand-in game server, not the real one: one client's connection.
 */
package com.ralretia.standin.gameserver;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the client's requests on its own thread and hands them to the server; writes the server's
 * requests in the project's own framing.
 */
class Connection extends Thread {

    private static final Logger log = LoggerFactory.getLogger(Connection.class);

    final int fId;
    private final GameServer fServer;
    private final Socket fSocket;
    private final OutputStream fOut;

    // Set once logged in.
    Account fAccount;
    String fName;
    boolean fVisible = true;
    boolean fWatchingTables;
    Table fTable;
    boolean fLurker;

    Connection(GameServer server, Socket socket, int id) throws IOException {
        super("gameserver-connection-" + id);
        fServer = server;
        fSocket = socket;
        fId = id;
        fOut = new BufferedOutputStream(socket.getOutputStream());
    }

    boolean isLoggedIn() {
        return fAccount != null;
    }

    /**
     * The player as lobby lists show it: the website id as its id.
     */
    PBGame.Player player() {
        return PBGame.Player.newBuilder().setId(fAccount.fWwwId).setName(fName)
                .setWWWId(fAccount.fWwwId).setLanguage(fAccount.fLanguage).setKarma(fAccount.fKarma).build();
    }

    public void run() {
        boolean graceful = false;
        try {
            InputStream in = new BufferedInputStream(fSocket.getInputStream());
            while (true) {
                GameRequest raw = new GameRequest();
                int code;
                do {
                    code = raw.readFromStream(in);
                } while (code != -2 && code != -1);
                if (code == -1) {
                    break;
                }
                GameRequest r = RequestFactory.makeRequest(raw);
                if (r.isDisconnect()) {
                    graceful = true;
                }
                fServer.handle(this, r);
            }
        } catch (IOException e) {
            log.info("connection {}: {}", fId, e.toString());
        } finally {
            fServer.left(this, graceful);
            close();
        }
    }

    /**
     * Writes one request; a failed write closes the connection.
     */
    synchronized void send(GameRequest r) {
        try {
            r.prepareToWrite();
            r.writeToStream(fOut);
        } catch (IOException e) {
            log.info("connection {}: write failed: {}", fId, e.toString());
            close();
        }
    }

    /**
     * Ends the output; the client's end of stream then ends the reading.
     */
    void finish() {
        try {
            fSocket.shutdownOutput();
        } catch (IOException e) {
            log.debug("connection {}: {}", fId, e.toString());
        }
    }

    void close() {
        try {
            fSocket.close();
        } catch (IOException e) {
            log.debug("connection {}: {}", fId, e.toString());
        }
    }
}
