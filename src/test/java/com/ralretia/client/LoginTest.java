/*
 * Runs Login.login over a real loopback socket to a GameServer started for each test with user
 * "alice", stored as an MD5 hash, and one session, going through NetworkLayer and
 * OnlineClientImpl. The login helper disconnects any earlier client, opens a new socket and wraps
 * waitFor so the last reply stays readable after Login returns. The tests check that all three
 * credential kinds log in, and that a wrong password, a full server, another protocol version and
 * a stopped server each end in their own exception. stop disconnects and stops whatever was
 * started, and the Timeout rule ends any test still running after 20 seconds.
 */
package com.ralretia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.req.GameRequest;
import com.ralretia.req.OK;
import com.ralretia.standin.gameserver.GameServer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Login.login over a socket, the network layer and the online client, against the stand-in game
 * server.
 */
public class LoginTest {

    private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a"; // md5("secret")
    private static final String NONCE_HMAC = "4c092f6267c4b9d285d28c2f5188d5b8"; // HMAC-MD5(SECRET_MD5, "n-42")

    @Rule
    public Timeout timeout = Timeout.seconds(20);

    private GameServer server;
    private OnlineClientImpl client;
    private GameRequest lastReply;

    private void startServer(int maxUsers, int protocolVersion) throws Exception {
        // maxUsers 0 is how aFullServerRefuses fills the server; a protocol version one above the
        // client's is how the version test is refused.
        server = new GameServer(maxUsers, protocolVersion, 0);
        server.addUser("alice", SECRET_MD5);
        server.addSession("7", "p-alice", "s-1", "alice");
        // Port 0; tests connect to the port read back through getPort.
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    private ConnectedUser login(Credentials credentials) throws Exception {
        // The first test logs in three times, each on a fresh socket, so the earlier client is
        // disconnected first.
        if (client != null) {
            client.disconnect();
        }
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
        client = new OnlineClientImpl(new NetworkLayer(socket), "localhost", server.getPort()) {
            @Override
            public GameRequest waitFor(int id) throws ShutdowningException {
                // Keeps every reply waitFor returns; after refreshRights it is that request's
                // answer.
                lastReply = super.waitFor(id);
                return lastReply;
            }
        };
        return Login.login(client, credentials, new UserAgent("test", "1"), "LoginTest");
    }

    @After
    public void stop() throws Exception {
        if (client != null) {
            client.disconnect();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void userHashedAndSessionCredentialsLogIn() throws Exception {
        startServer(10, ProtocolVersion.getInstance().getProtocolVersion());
        Credentials[] all = {new UserCredentials("alice", "secret"),
                new HashedCredentials("alice", SECRET_MD5, "n-42", NONCE_HMAC),
                new SessionCredentials("7", "p-alice", "s-1")};
        for (Credentials credentials : all) {
            ConnectedUser user = login(credentials);
            assertEquals("alice", user.getLogin());
            // Each credential kind lands on the same account, website id 1.
            assertEquals(1, user.getWebsiteID());
            user.refreshRights();
            assertTrue(lastReply instanceof OK);
        }
    }

    @Test(expected = BaseGame.BadLoginException.class)
    public void wrongPasswordIsABadLogin() throws Exception {
        startServer(10, ProtocolVersion.getInstance().getProtocolVersion());
        login(new UserCredentials("alice", "guess"));
    }

    @Test(expected = BaseGame.ServerFullException.class)
    public void aFullServerRefuses() throws Exception {
        startServer(0, ProtocolVersion.getInstance().getProtocolVersion());
        login(new UserCredentials("alice", "secret"));
    }

    @Test(expected = BaseGame.WrongVersionException.class)
    public void anotherProtocolVersionIsRefused() throws Exception {
        startServer(10, ProtocolVersion.getInstance().getProtocolVersion() + 1);
        login(new UserCredentials("alice", "secret"));
    }

    @Test(expected = ConnectException.class)
    public void aStoppedServerRefusesTheConnection() throws Exception {
        startServer(10, ProtocolVersion.getInstance().getProtocolVersion());
        // With the server stopped before the connect, new Socket throws ConnectException, which
        // the test expects.
        server.stop();
        login(new UserCredentials("alice", "secret"));
    }
}
