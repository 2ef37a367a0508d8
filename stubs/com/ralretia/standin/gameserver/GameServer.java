/*
 * Stand-in game server, not the real one. It speaks the project's own request classes
 * (com.ralretia.req), keeps everything in memory and computes each answer from what the clients
 * send. Start it with the command in the README.
 */
package com.ralretia.standin.gameserver;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.BuddyListRequest;
import com.ralretia.game.pb.PBRequest.TableRequest;
import com.ralretia.req.ChangeVisibilityRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientBuddyListRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientRefreshRightsRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameInitiateInvitationRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.KickRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.OK;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.util.Utilities;
import com.ralretia.views.PBLobby;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server: accounts and partner sessions given at its start, the connected users, the tables
 * and the pending invitations.
 */
public class GameServer {

    private static final Logger log = LoggerFactory.getLogger(GameServer.class);

    /** Pings go out this often, so clients with a read timeout stay connected. */
    private static final int PING_SECONDS = 10;

    private final Map<String, Account> fAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> fSessions = new LinkedHashMap<String, Account>();
    private final int fMaxUsers;
    private final int fProtocolVersion;
    private final int fTrialGames;

    private final Map<Integer, Connection> fUsers = new LinkedHashMap<Integer, Connection>();
    private final Map<Integer, Table> fTables = new LinkedHashMap<Integer, Table>();
    private final Map<Integer, PBGame.Invitation> fInvitations = new LinkedHashMap<Integer, PBGame.Invitation>();
    private int fNextConnection = 1;
    private int fNextTable = 1;
    private int fNextInvitation = 1;

    private ServerSocket fServerSocket;
    private Thread fAcceptor;
    private ScheduledExecutorService fPinger;
    private final List<Connection> fConnections = new ArrayList<Connection>();

    /**
     * @param maxUsers logins past this count are told the server is full
     * @param protocolVersion the version the server speaks
     * @param trialGames the trial games each login is granted
     */
    public GameServer(int maxUsers, int protocolVersion, int trialGames) {
        fMaxUsers = maxUsers;
        fProtocolVersion = protocolVersion;
        fTrialGames = trialGames;
    }

    /**
     * Adds an account; website ids follow the order of addition, from 1.
     */
    public synchronized void addUser(String name, String md5hex) {
        fAccounts.put(name.toLowerCase(), new Account(name, md5hex.toLowerCase(), fAccounts.size() + 1));
    }

    /**
     * Adds an account with the language and karma its player records carry.
     */
    public synchronized void addUser(String name, String md5hex, int language, int karma) {
        addUser(name, md5hex);
        Account a = fAccounts.get(name.toLowerCase());
        a.fLanguage = language;
        a.fKarma = karma;
    }

    /**
     * A moderator mutes the account: its chat is still passed on, marked blocked, and it is sent
     * back to the sender so that its client tells it it is muted.
     */
    public synchronized void mute(String name) {
        fAccounts.get(name.toLowerCase()).fMuted = true;
    }

    /**
     * Adds a partner session that logs in the given account.
     */
    public synchronized void addSession(String partnerId, String partnerUserId, String sessionId, String name) {
        fSessions.put(partnerId + ":" + partnerUserId + ":" + sessionId, fAccounts.get(name.toLowerCase()));
    }

    /**
     * Starts listening and accepting connections.
     */
    public void start(InetAddress address, int port) throws IOException {
        fServerSocket = new ServerSocket(port, 50, address);
        fAcceptor = new Thread("gameserver-accept") {
            public void run() {
                accept();
            }
        };
        fAcceptor.setDaemon(true);
        fAcceptor.start();
        fPinger = Executors.newSingleThreadScheduledExecutor();
        fPinger.scheduleAtFixedRate(this::ping, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
        log.info("Stand-in game server listening on {}:{}", address.getHostAddress(), getPort());
    }

    public int getPort() {
        return fServerSocket.getLocalPort();
    }

    /**
     * Stops listening and closes every connection. The listening socket is only gone once the
     * acceptor has left accept, so this waits for it.
     */
    public void stop() throws IOException {
        fServerSocket.close();
        try {
            fAcceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        fPinger.shutdownNow();
        synchronized (this) {
            for (Connection c : fConnections) {
                c.close();
            }
        }
    }

    private void accept() {
        while (!fServerSocket.isClosed()) {
            try {
                Socket s = fServerSocket.accept();
                Connection c;
                synchronized (this) {
                    c = new Connection(this, s, fNextConnection++);
                    fConnections.add(c);
                }
                c.setDaemon(true);
                c.start();
            } catch (IOException e) {
                if (!fServerSocket.isClosed()) {
                    log.error("accept failed", e);
                }
            }
        }
    }

    private synchronized void ping() {
        for (Connection c : fUsers.values()) {
            c.send(new NetworkPingRequest(System.currentTimeMillis()));
        }
    }

    /**
     * Answers one request of a connection.
     */
    synchronized void handle(Connection c, GameRequest r) {
        if (r instanceof ClientDisconnectRequest) {
            left(c, true);
            c.finish();
        } else if (r instanceof NetworkPingRequest) {
            return;
        } else if (r instanceof ClientAuthRequest) {
            login(c, (ClientAuthRequest) r);
        } else if (!c.isLoggedIn()) {
            log.info("connection {}: {} before login, ignored", c.fId, r);
        } else if (r instanceof ClientRefreshRightsRequest) {
            c.send(ok(c).replyTo(r));
        } else if (r instanceof ChatRequest) {
            chat(c, ((ChatRequest) r).message());
        } else if (r instanceof ClientBuddyListRequest) {
            contacts(c, ((ClientBuddyListRequest) r).message());
        } else if (r instanceof ClientTableListRequest) {
            c.fWatchingTables = true;
            c.send(tableList().replyTo(r));
        } else if (r instanceof ClientTableRequest) {
            table(c, (ClientTableRequest) r);
        } else if (r instanceof ClientLurkRequest) {
            lurk(c, (ClientLurkRequest) r);
        } else if (r instanceof ClientPlayerInfoRequest) {
            playerInfo(c, (ClientPlayerInfoRequest) r);
        } else if (r instanceof GameInitiateInvitationRequest) {
            invite(c, ((GameInitiateInvitationRequest) r).message());
        } else if (r instanceof GameInvitationCancelledRequest) {
            PBGame.Invitation inv = answered(c, ((GameInvitationCancelledRequest) r).getInvitation(), true);
            if (inv != null) {
                sendTo(inv.getInvitee().getName(), new GameInvitationCancelledRequest(inv));
            }
        } else if (r instanceof GameInvitationDeniedRequest) {
            PBGame.Invitation inv = answered(c, ((GameInvitationDeniedRequest) r).getInvitation(), false);
            if (inv != null) {
                sendTo(inv.getInviter().getName(), new GameInvitationDeniedRequest(inv));
            }
        } else if (r instanceof GameInvitationAcceptedRequest) {
            accept(c, ((GameInvitationAcceptedRequest) r).getInvitation());
        } else if (r instanceof KickRequest) {
            kick(c, ((KickRequest) r).message().getPlayerId());
        } else if (r instanceof ChangeVisibilityRequest) {
            c.fVisible = ((ChangeVisibilityRequest) r).message().getVisible();
            tablesChanged();
        } else {
            log.info("connection {}: {} not handled", c.fId, r);
        }
    }

    // ---------------------------------------------------------------- login

    private void login(Connection c, ClientAuthRequest auth) {
        PBRequest.Auth a = auth.message();
        if (a.getProtocolVersion() != fProtocolVersion) {
            // The client sees another version in the OK and gives up.
            log.info("connection {}: protocol {} refused", c.fId, a.getProtocolVersion());
            c.send(new OK(PBRequest.Ok.newBuilder().setProtocolVersion(fProtocolVersion).build()).replyTo(auth));
            c.finish();
            return;
        }
        if (fUsers.size() >= fMaxUsers) {
            c.send(new ServerErrorRequest(ServerErrorRequest.SERVER_FULL).replyTo(auth));
            c.finish();
            return;
        }
        Account account = authenticate(a);
        if (account == null) {
            log.info("connection {}: bad login for {}", c.fId, a.getLogin());
            c.send(new ServerErrorRequest(ServerErrorRequest.BAD_LOGIN).replyTo(auth));
            c.finish();
            return;
        }
        c.fAccount = account;
        c.fName = a.getBot() ? a.getBotName() : account.fName;
        fUsers.put(c.fId, c);
        log.info("connection {}: {} logged in ({})", c.fId, c.fName, a.getUserAgent());
        c.send(ok(c).replyTo(auth));
        tablesChanged();
    }

    private Account authenticate(PBRequest.Auth a) {
        if (a.hasSessionId()) {
            return fSessions.get(a.getPartnerId() + ":" + a.getPartnerUserId() + ":" + a.getSessionId());
        }
        Account account = fAccounts.get(a.getLogin().toLowerCase());
        if (account == null || !account.fMd5.equalsIgnoreCase(a.getPassword())) {
            return null;
        }
        if (a.hasNonce() && !a.getHmac().equalsIgnoreCase(hmac(account.fMd5, a.getNonce()))) {
            return null;
        }
        return account;
    }

    /**
     * @return the hex HMAC-MD5 of the nonce keyed with the password's hex MD5
     */
    static String hmac(String md5hex, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(md5hex.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return Utilities.dumpRawBytes(mac.doFinal(nonce.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private OK ok(Connection c) {
        boolean resumable = false;
        for (Table t : fTables.values()) {
            resumable |= t.savedSeat(c.fAccount) >= 0;
        }
        return new OK(PBRequest.Ok.newBuilder().setProtocolVersion(fProtocolVersion)
                .setResumableGame(resumable).setPlayer(c.player()).setMaxTrialGames(fTrialGames).build());
    }

    /**
     * The connection is gone. A lost connection keeps its seat for a later resume; a disconnect
     * frees it.
     */
    synchronized void left(Connection c, boolean graceful) {
        fConnections.remove(c);
        if (fUsers.remove(c.fId) == null) {
            return;
        }
        log.info("connection {}: {} {}", c.fId, c.fName, graceful ? "disconnected" : "lost");
        leaveTable(c, !graceful);
        fInvitations.values().removeIf(i -> i.getInviter().getName().equals(c.fName)
                || i.getInvitee().getName().equals(c.fName));
        tablesChanged();
    }

    // ---------------------------------------------------------------- chat and contacts

    private void chat(Connection from, PBRequest.Chat msg) {
        Table t = from.fTable;
        boolean muted = from.fAccount.fMuted;
        PBRequest.Chat.Builder b = msg.toBuilder().setName(from.fName).setInLobby(t == null)
                .setBlocked(muted);
        if (t != null) {
            b.setGame(t.fName).setPlayerId(t.seatOf(from));
        } else {
            b.clearGame().clearPlayerId();
        }
        List<Connection> to = new ArrayList<Connection>();
        if (msg.getWhisperId() != -1) {
            if (fUsers.containsKey(msg.getWhisperId())) {
                to.add(fUsers.get(msg.getWhisperId()));
            }
        } else if (t != null) {
            for (Table.Seat s : t.fSeats.values()) {
                if (s.fConnection != null) {
                    to.add(s.fConnection);
                }
            }
            to.addAll(t.fLurkers);
        } else {
            to.addAll(fUsers.values());
        }
        for (Connection c : to) {
            if (c != from && !c.fAccount.ignores(from.fAccount)) {
                c.send(new ChatRequest(b.build()));
            }
        }
        if (muted) {
            from.send(new ChatRequest(b.build()));
        }
    }

    private void contacts(Connection c, BuddyListRequest msg) {
        switch (msg.getAction()) {
        case UNSUBSCRIBE:
            return;
        case ADD:
            Account contact = account(msg.getBuddyId());
            if (contact != null) {
                c.fAccount.add(msg.getKind(), contact);
            }
            break;
        case REMOVE:
            c.fAccount.remove(msg.getKind(), msg.getBuddyId());
            break;
        default: // SUBSCRIBE
            break;
        }
        c.send(new ClientBuddyListRequest(BuddyListRequest.newBuilder().setKind(msg.getKind())
                .addAllEntries(c.fAccount.list(msg.getKind())).build()));
    }

    private Account account(int wwwId) {
        for (Account a : fAccounts.values()) {
            if (a.fWwwId == wwwId) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tables

    private ClientCompressedTableListRequest tableList() {
        List<PBGame.Table> tables = new ArrayList<PBGame.Table>();
        for (Table t : fTables.values()) {
            tables.add(t.toMessage());
        }
        List<PBLobby.LobbyClient> clients = new ArrayList<PBLobby.LobbyClient>();
        for (Connection c : fUsers.values()) {
            if (c.fVisible) {
                clients.add(PBLobby.LobbyClient.newBuilder().setClient(
                        PBGame.Client.newBuilder().setId(c.fId).setPlayer(c.player())).build());
            }
        }
        return new ClientCompressedTableListRequest(tables.size(), fUsers.size() < fMaxUsers, tables, clients);
    }

    /**
     * Sends the table list to every user who asked for it once.
     */
    private void tablesChanged() {
        for (Connection c : fUsers.values()) {
            if (c.fWatchingTables) {
                c.send(tableList());
            }
        }
    }

    private void table(Connection c, ClientTableRequest r) {
        TableRequest msg = r.message();
        Table t;
        TableRequest.Type answer = msg.getType();
        switch (msg.getType()) {
        case CREATE:
            t = create(msg.getDetail().hasName() ? msg.getDetail().getName() : c.fName,
                    msg.getDetail().getPassword(), msg.getGameData());
            break;
        case JOIN_OR_CREATE:
            t = null;
            for (Table open : fTables.values()) {
                if (t == null && open.fPassword.isEmpty() && open.fData.equals(msg.getGameData())) {
                    t = open;
                }
            }
            answer = t == null ? TableRequest.Type.CREATE : TableRequest.Type.JOIN;
            if (t == null) {
                t = create(c.fName, "", msg.getGameData());
            }
            break;
        case RESURRECT:
            t = null;
            for (Table saved : fTables.values()) {
                if (t == null && saved.savedSeat(c.fAccount) >= 0
                        && (msg.getTableId() == -1 || msg.getTableId() == saved.fId)) {
                    t = saved;
                }
            }
            break;
        default: // JOIN
            t = fTables.get(msg.getTableId());
            if (t != null && !t.fPassword.equals(msg.getPassword())) {
                c.send(new ServerErrorRequest(ServerErrorRequest.BAD_TABLE_PASSWORD).replyTo(r));
                return;
            }
            break;
        }
        if (t == null) {
            c.send(new ServerErrorRequest(ServerErrorRequest.NO_SUCH_TABLE).replyTo(r));
            return;
        }
        leaveTable(c, false);
        fTables.put(t.fId, t); // back if leaving emptied it
        int seat;
        if (answer == TableRequest.Type.RESURRECT) {
            seat = t.savedSeat(c.fAccount);
            t.fSeats.get(seat).fConnection = c;
        } else {
            seat = t.sit(c);
        }
        c.fTable = t;
        c.fLurker = false;
        c.send(new ClientTableRequest(TableRequest.newBuilder().setType(answer).setTableId(t.fId)
                .setName(t.fName).setGameData(t.fData).addAllPlayers(t.players(false))
                .setPlayerId(seat).build()).replyTo(r));
        seatsChanged(t, c);
        tablesChanged();
    }

    /**
     * Tells everyone at the table but one (null for none) its players, as an unrequested JOIN
     * of the same table carrying their own player id (-1 for observers).
     */
    private void seatsChanged(Table t, Connection except) {
        List<Connection> at = new ArrayList<Connection>(t.fLurkers);
        for (Table.Seat s : t.fSeats.values()) {
            if (s.fConnection != null) {
                at.add(s.fConnection);
            }
        }
        for (Connection c : at) {
            if (c != except) {
                c.send(new ClientTableRequest(TableRequest.newBuilder().setType(TableRequest.Type.JOIN)
                        .setTableId(t.fId).setName(t.fName).setGameData(t.fData)
                        .addAllPlayers(t.players(false)).setPlayerId(t.seatOf(c)).build()));
            }
        }
    }

    private Table create(String name, String password, PBGame.GameData data) {
        Table t = new Table(fNextTable++, name, password, data);
        fTables.put(t.fId, t);
        return t;
    }

    private void lurk(Connection c, ClientLurkRequest r) {
        Table t = fTables.get(r.message().getTableId());
        if (t == null) {
            c.send(new ServerErrorRequest(ServerErrorRequest.NO_SUCH_TABLE).replyTo(r));
            return;
        }
        leaveTable(c, false);
        if (!fTables.containsKey(t.fId)) {
            c.send(new ServerErrorRequest(ServerErrorRequest.NO_SUCH_TABLE).replyTo(r));
            return;
        }
        t.fLurkers.add(c);
        c.fTable = t;
        c.fLurker = true;
        c.send(new ClientLurkRequest(PBRequest.Lurk.newBuilder().setTableId(t.fId)
                .setGameData(t.fData).addAllPlayers(t.players(false)).build()).replyTo(r));
    }

    /**
     * Takes the connection off its table; keepSeat leaves its seat hot-swapped. A table left with
     * no seat goes.
     */
    private void leaveTable(Connection c, boolean keepSeat) {
        Table t = c.fTable;
        if (t == null) {
            return;
        }
        c.fTable = null;
        t.fLurkers.remove(c);
        int seat = t.seatOf(c);
        if (seat >= 0) {
            if (keepSeat) {
                t.fSeats.get(seat).fConnection = null;
            } else {
                t.fSeats.remove(seat);
            }
        }
        if (t.fSeats.isEmpty()) {
            fTables.remove(t.fId);
            for (Connection lurker : t.fLurkers) {
                lurker.fTable = null;
            }
        } else if (seat >= 0) {
            seatsChanged(t, null);
        }
    }

    /**
     * The table leader puts out the player with that id.
     */
    private void kick(Connection c, int playerId) {
        Table t = c.fTable;
        if (t == null || t.seatOf(c) != 0 || playerId == 0 || !t.fSeats.containsKey(playerId)) {
            return;
        }
        Connection kicked = t.fSeats.remove(playerId).fConnection;
        if (kicked != null) {
            kicked.fTable = null;
            kicked.send(new ServerErrorRequest(ServerErrorRequest.KICKED_OUT));
        }
        seatsChanged(t, null);
        tablesChanged();
    }

    // ---------------------------------------------------------------- players and invitations

    private void playerInfo(Connection c, ClientPlayerInfoRequest r) {
        Connection target = fUsers.get(r.getPlayerID());
        if (target == null) {
            c.send(new ServerErrorRequest(ServerErrorRequest.NO_SUCH_PLAYER).replyTo(r));
        } else if (r.shouldRing()) {
            target.send(new ClientPlayerInfoRequest(c.fId, true));
        } else {
            c.send(new ClientPlayerInfoRequest(PBRequest.PlayerInfo.newBuilder()
                    .setPlayerId(target.fId).setPlayer(target.player()).build()).replyTo(r));
        }
    }

    private Connection user(String name) {
        for (Connection c : fUsers.values()) {
            if (c.fName.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    private void sendTo(String name, GameRequest r) {
        Connection c = user(name);
        if (c != null) {
            c.send(r);
        }
    }

    private void invite(Connection c, PBRequest.InitiateInvitation msg) {
        Connection to = user(msg.getRecipient().getName());
        if (to == null) {
            c.send(new ServerErrorRequest(ServerErrorRequest.NO_SUCH_PLAYER));
            return;
        }
        PBGame.Invitation inv = PBGame.Invitation.newBuilder().setId(fNextInvitation++)
                .setInviter(c.player()).setInvitee(to.player()).setGameData(msg.getGameData()).build();
        fInvitations.put(inv.getId(), inv);
        to.send(new GameInvitationRequest(inv));
        // The inviter gets it too, so that it can cancel it by its id.
        c.send(new GameInvitationRequest(inv));
    }

    /**
     * Closes a pending invitation answered by the inviter (byInviter) or the invitee.
     *
     * @return the invitation, or null if it is not this user's to answer
     */
    private PBGame.Invitation answered(Connection c, PBGame.Invitation sent, boolean byInviter) {
        PBGame.Invitation inv = fInvitations.get(sent.getId());
        if (inv == null || !(byInviter ? inv.getInviter() : inv.getInvitee()).getName().equals(c.fName)) {
            return null;
        }
        return fInvitations.remove(inv.getId());
    }

    /**
     * Both users are told the table to join: the inviter's own, or a new one with a password.
     */
    private void accept(Connection c, PBGame.Invitation sent) {
        PBGame.Invitation inv = answered(c, sent, false);
        if (inv == null) {
            return;
        }
        Connection inviter = user(inv.getInviter().getName());
        Table t = inviter == null ? null : inviter.fTable;
        if (t == null || inviter.fLurker) {
            byte[] secret = new byte[6];
            new SecureRandom().nextBytes(secret);
            t = create(inv.getInviter().getName(), Utilities.dumpRawBytes(secret), inv.getGameData());
        }
        PBRequest.InvitationReply reply = PBRequest.InvitationReply.newBuilder().setInvitation(inv)
                .setGame(t.fId).setPassword(t.fPassword).build();
        c.send(new GameInvitationAcceptedRequest(reply));
        if (inviter != null) {
            inviter.send(new GameInvitationAcceptedRequest(reply));
        }
        tablesChanged();
    }

    // ---------------------------------------------------------------- main

    private static void usage() {
        System.err.println("usage: GameServer [--host HOST] [--port PORT] [--max-users N] [--protocol V]"
                + " [--trial-games N] --user NAME:MD5HEX[:LANGUAGE:KARMA] ..."
                + " [--session PARTNER_ID:PARTNER_USER_ID:SESSION_ID:NAME ...] [--mute NAME ...]");
        System.exit(2);
    }

    /**
     * Starts the stand-in on localhost (or --host) and the given port (0 = any free port).
     */
    public static void main(String[] args) throws Exception {
        String host = "localhost";
        int port = 0;
        int maxUsers = Integer.MAX_VALUE;
        int protocol = ProtocolVersion.getInstance().getProtocolVersion();
        int trialGames = 0;
        List<String[]> users = new ArrayList<String[]>();
        List<String[]> sessions = new ArrayList<String[]>();
        List<String> muted = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (i + 1 >= args.length) {
                usage();
            }
            String value = args[++i];
            switch (args[i - 1]) {
            case "--host": host = value; break;
            case "--port": port = Integer.parseInt(value); break;
            case "--max-users": maxUsers = Integer.parseInt(value); break;
            case "--protocol": protocol = Integer.parseInt(value); break;
            case "--trial-games": trialGames = Integer.parseInt(value); break;
            case "--user": users.add(value.split(":", 4)); break;
            case "--session": sessions.add(value.split(":", 4)); break;
            case "--mute": muted.add(value); break;
            default: usage();
            }
        }
        GameServer server = new GameServer(maxUsers, protocol, trialGames);
        for (String[] u : users) {
            if (u.length == 4) {
                server.addUser(u[0], u[1], Integer.parseInt(u[2]), Integer.parseInt(u[3]));
            } else {
                server.addUser(u[0], u[1]);
            }
        }
        for (String[] s : sessions) {
            server.addSession(s[0], s[1], s[2], s[3]);
        }
        for (String name : muted) {
            server.mute(name);
        }
        server.start(InetAddress.getByName(host), port);
        System.out.println("Stand-in game server on " + host + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
