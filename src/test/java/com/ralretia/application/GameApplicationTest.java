/*
 * Runs the whole application against a local game server. It checks the loading screen, login
 * failures and success, the lobby opening with its progress bar filled, and a ring from a second
 * user that must be heard in the wave file the sound output writes. The other tests check that
 * skin and locale settings choose the resource files, and that an alert on the loading screen
 * blocks its caller until the alert's button action arrives. await polls shared state that other
 * threads change. Alerts are recorded in fAlerts by an overridden alert method instead of being
 * shown.
 */
package com.ralretia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralretia.client.ConnectedUser;
import com.ralretia.client.Login;
import com.ralretia.client.NetworkLayer;
import com.ralretia.client.OnlineClientImpl;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.SoundEngine;
import com.ralretia.login.UserCredentials;
import com.ralretia.standin.gameserver.GameServer;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.views.LoadingView;
import com.ralretia.views.LobbyView;
import com.ralretia.views.PBLobby;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * The program's own start under Xvfb: the window on the loading screen, the login and its
 * alerts, the lobby's images loaded with the loading screen's bar, and a ring from another user
 * heard through OpenAL Soft's wave output (the pom's alsoft.conf).
 */
public class GameApplicationTest {

	/**
	 * Both test users are stored with this hash, so logging in with the password "secret" succeeds
	 * and "guess" fails.
	 */
	private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a"; // md5("secret")

	private final List<Integer> fAlerts = new ArrayList<Integer>();

	/**
	 * Polls up to 500 times, 10 ms apart, about five seconds, then fails with what as the message.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail(what);
	}

	@Test
	public void startsLogsInOpensTheLobbyAndBeepsOnARing() throws Exception {
		GameServer server = new GameServer(10, ProtocolVersion.getInstance().getProtocolVersion(), 0);
		server.addUser("alice", SECRET_MD5);
		server.addUser("bob", SECRET_MD5);
		// Port 0 on the loopback address lets the server pick a free port, which is read back with
		// getPort for the settings.
		server.start(InetAddress.getLoopbackAddress(), 0);
		Properties settings = GameApplication.readSettings(new String[] { "server.port=" + server.getPort(), "login=alice", "password=guess" });
		GameApplication application = new GameApplication(settings) {
			@Override
			protected void alert(int id, Object[] args) {
				fAlerts.add(id);
			}
		};
		application.start();
		LoadingView loading = application.getLoadingView();
		assertSame(loading, application.getFrame().getView());
		ProgressBar bar = (ProgressBar) loading.getControlByName("progressbar");
		assertNotNull(bar);
		assertEquals("Ralretia", loading.getString("title"));

		// A wrong password, then the server down, each shows its alert; then the login of the settings
		assertNull(application.connect());
		settings.setProperty("password", "secret");
		settings.setProperty("server.port", "1");
		// The password is now right but nothing answers on port 1, so the second failure is a
		// refused connection, not a bad login.
		assertNull(application.connect());
		assertEquals(List.of(GameApplication.ALERT_BAD_LOGIN, GameApplication.ALERT_CONNECTION_REFUSED), fAlerts);
		settings.setProperty("server.port", Integer.toString(server.getPort()));
		ConnectedUser alice = application.connect();
		assertEquals("alice", alice.getLogin());

		// The lobby's images load with the bar, which ends full; then the lobby shows
		application.openLobby();
		await("the lobby", () -> application.getFrame().getView() instanceof LobbyView);
		List<String> fills = new ArrayList<String>();
		// Records the width and height of every fillRect call the bar makes while painting.
		bar.paint((GraphicContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GraphicContext.class },
				(p, m, a) -> {
					if (m.getName().equals("fillRect")) {
						fills.add(a[2] + "x" + a[3]);
					}
					return null;
				}));
		Rectangle zone = bar.getBounds();
		// A single fill exactly the size of the bar's bounds means the bar was drawn full.
		assertEquals(List.of(zone.width + "x" + zone.height), fills);

		// bob rings alice: her controller beeps through the engine the program set up
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
		// bob logs in through his own socket and client, so the ring goes through the server to
		// alice's running application.
		OnlineClientImpl client = new OnlineClientImpl(new NetworkLayer(socket), "localhost", server.getPort());
		Lobby bob = new Lobby(client, Login.login(client, new UserCredentials("bob", "secret"), new UserAgent("test", "1"), "test"), null, null);
		EventListControl players = (EventListControl) bob.getView().getControlByName("players");
		await("alice in bob's lobby", () -> client(players, "alice") != null);
		bob.getLobbyClient().ring(client(players, "alice").getClient().getId());
		// Leaves time for the beep to play before the engine is released and the wave file is
		// read.
		Thread.sleep(1500);
		SoundEngine.getInstance().release();
		// Samples run from -32768 to 32767, so a peak above 2000 separates a played sound from
		// silence.
		assertTrue("the beep is heard", loud(new File("target/openal-out.wav")) > 2000);

		client.disconnect();
		server.stop();
	}

	/** The skin and locale settings pick the matching UI and message files, else the plain ones. */
	@Test
	public void skinAndLocalePickTheirFiles() throws Exception {
		// With skin night and locale fr, the loading screen must read its French strings and the
		// night skin's bar color.
		Properties settings = GameApplication.readSettings(new String[] { "skin=night", "locale=fr" });
		GameHelper.setDelegate(new ApplicationDelegate(settings, new ResourceImageLibrary()));
		LoadingView loading = new LoadingView();
		loading.installUI();
		assertEquals("Chargement...", loading.getString("status"));
		assertEquals("120,120,255", loading.getProperties().getProperty("progressbar.color"));
		// An unknown skin and the locale en fall back to the plain UI file and the English
		// strings.
		settings.setProperty("skin", "nosuchskin");
		settings.setProperty("locale", "en");
		loading = new LoadingView();
		loading.installUI();
		assertEquals("Loading...", loading.getString("status"));
		assertEquals("240,200,40", loading.getProperties().getProperty("progressbar.color"));
	}

	/** An alert of the loading screen (a login failure) closes with its button's action. */
	@Test
	public void aLoadingAlertClosesWithItsButton() throws Exception {
		GameHelper.setDelegate(new ApplicationDelegate(GameApplication.readSettings(new String[0]), new ResourceImageLibrary()));
		GraphicToolkit.setup(GraphicToolkit.JOGL);
		LoadingView loading = new LoadingView(new Dimension(800, 600));
		GameApplication.prepare(loading);
		// loading.alert runs on its own thread because it does not return until the alert is
		// closed.
		Thread alert = new Thread(() -> loading.alert(GameApplication.ALERT_SERVER_FULL, new Object[0]));
		alert.start();
		Thread.sleep(200);
		// Still running after 200 ms shows the alert is waiting for its button.
		assertTrue(alert.isAlive());
		// The button's action name alone releases the alert, and join gives the thread up to five
		// seconds to end.
		loading.actionPerformed(null, "alert.ok", null);
		alert.join(5000);
		assertFalse(alert.isAlive());
	}

	/**
	 * Searches the players list by player name and returns null while the player is not yet
	 * listed, which await relies on.
	 */
	private static PBLobby.LobbyClient client(EventListControl players, String name) {
		for (int i = 0; i < players.getModel().getRowCount(); i++) {
			PBLobby.LobbyClient c = (PBLobby.LobbyClient) players.getModel().getElementAt(i);
			if (c.getClient().getPlayer().getName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The loudest sample of a 16-bit little-endian mono wave file.
	 */
	private static int loud(File wave) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(wave)) {
			// The stream starts after the wave header, so only sample bytes are read, two per
			// sample in little-endian order.
			ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			int peak = 0;
			while (bytes.remaining() >= 2) {
				// getShort widens to int before Math.abs, so the sample -32768 gives 32768 instead
				// of overflowing.
				peak = Math.max(peak, Math.abs(bytes.getShort()));
			}
			return peak;
		}
	}
}
