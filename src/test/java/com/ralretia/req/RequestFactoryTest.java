/*
 * Checks that RequestFactory turns untyped requests back into their typed classes. Every request
 * kind is written, read back raw through RawRequests and typed again. Hand-built frames cover a
 * kind that only the server sends and a type the factory does not know. A second test feeds a
 * request a few bytes per read to show that readFromStream keeps its partial state in one
 * GameRequest across calls.
 */
package com.ralretia.req;

import static com.ralretia.req.RawRequests.bytes;
import static com.ralretia.req.RawRequests.raw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralretia.game.Player;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.BuddyListRequest;
import com.ralretia.views.PBLobby;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;

public class RequestFactoryTest {

    /** Each kind read back raw is typed as the class it was written from, with its id. */
    @Test
    public void everyKindIsTyped() throws Exception {
        PBGame.Invitation inv = PBGame.Invitation.newBuilder().setId(3).build();
        PBGame.Table table = PBGame.Table.newBuilder().setName("t1").build();
        // all[9] is the compressed table list; the check after the loop depends on that position.
        GameRequest[] all = {
            new OK(PBRequest.Ok.getDefaultInstance()), new ServerErrorRequest(10),
            new NetworkPingRequest(5L), new ClientAuthRequest("al", "md5", new UserAgent("test", "1"), "ua"),
            new ClientRefreshRightsRequest(), new ClientDisconnectRequest(), new ChatRequest("al", 2, -1),
            new ClientBuddyListRequest(BuddyListRequest.Action.SUBSCRIBE, BuddyListRequest.Kind.IGNORE),
            new ClientTableListRequest(),
            new ClientCompressedTableListRequest(1, true, Collections.singletonList(table),
                    Collections.<PBLobby.LobbyClient>emptyList()),
            new ClientTableRequest("table", "", 4, null), new ClientLurkRequest(4), new ClientPlayerInfoRequest(2, true),
            new GameInitiateInvitationRequest(PBGame.Player.getDefaultInstance(), PBGame.GameData.getDefaultInstance()),
            new GameInvitationRequest(inv), new GameInvitationCancelledRequest(inv),
            new GameInvitationDeniedRequest(inv), new GameInvitationAcceptedRequest(inv),
            new KickRequest(new Player(PBGame.Player.newBuilder().setId(1).build())), new ChangeVisibilityRequest(false)
        };
        for (GameRequest r : all) {
            // Both the class and the id must survive the round trip.
            GameRequest typed = RequestFactory.makeRequest(raw(r));
            assertEquals(r.getClass(), typed.getClass());
            assertEquals(r.id(), typed.id());
        }
        ClientCompressedTableListRequest list = (ClientCompressedTableListRequest) RequestFactory.makeRequest(raw(all[9]));
        assertEquals("t1", list.getList().get(0).getName());

        // Find info only comes from the server; a kind of the game's own stays raw.
        assertEquals(ClientFindInfoRequest.class, RequestFactory.makeRequest(frame(ClientFindInfoRequest.TYPE)).getClass());
        // The unknown type 999 comes back as the very same object, not a copy or a wrapper.
        GameRequest gameOwn = frame(999);
        assertSame(gameOwn, RequestFactory.makeRequest(gameOwn));
    }

    /** A request that arrives a few bytes at a time is filled across calls, then handed over whole. */
    @Test
    public void partialReadsFillTheSameRequest() throws Exception {
        ChatRequest sent = new ChatRequest("bob", "hello there", 12);
        // Capping every read at 5 bytes makes the header and body arrive over several calls.
        InputStream in = new ByteArrayInputStream(bytes(sent)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        GameRequest raw = new GameRequest();
        // calls starts at 1 to count the final call that returns -2, which ends the loop without
        // being counted.
        int calls = 1;
        int code;
        // Every call before the last must return a non-negative code, meaning more bytes are
        // needed.
        while ((code = raw.readFromStream(in)) != -2) {
            assertTrue(code >= 0);
            calls++;
        }
        assertTrue(calls > 3);
        ChatRequest got = (ChatRequest) RequestFactory.makeRequest(raw);
        assertEquals(sent.id(), got.id());
        assertEquals("bob", got.getName());
        assertEquals("hello there", got.getChatMsgString());
        // The chat was sent as text, so the numeric message reads as -1 and the text is kept.
        assertEquals(-1, got.getChatMsg());
        assertEquals(12, got.getWhisperID());
        assertNull(got.getGame());
        // The stream is now used up, so a fresh request reading from it gets -1, not -2.
        assertEquals(-1, new GameRequest().readFromStream(in));
    }

    private static GameRequest frame(int type) throws Exception {
        // The frame is a four-byte 8, two zero bytes, the type as two big-endian bytes, then a
        // four-byte 9. For 999 the type bytes are 3 and 231, and 3 * 256 + 231 = 999. A single
        // read must complete the frame.
        byte[] b = {0, 0, 0, 8, 0, 0, (byte) (type >> 8), (byte) type, 0, 0, 0, 9};
        GameRequest raw = new GameRequest();
        assertEquals(-2, raw.readFromStream(new ByteArrayInputStream(b)));
        return raw;
    }
}
