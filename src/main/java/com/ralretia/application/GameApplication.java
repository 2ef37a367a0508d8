/*
 * Starts the client. It merges the bundled settings with "key=value" arguments, then opens the
 * game window on the loading view, with the sound and the image downloader set up first. It then
 * opens a socket to the configured server and logs in. main runs start, connect and openLobby in
 * that order: connect reports failures through the loading view that start creates, and openLobby
 * needs the client and user that connect stored. fRunning, fClient and fUser are shared with quit,
 * which may run on the window or platform quit thread.
 */
package com.ralretia.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.Login;
import com.ralretia.client.NetworkLayer;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.OnlineClientImpl;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.UserAgent;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.OpenALSoundEngine;
import com.ralretia.gamelib.Platform;
import com.ralretia.gamelib.SoundEngine;
import com.ralretia.gamelib.jogl.JOGLBinding;
import com.ralretia.gamelib.ogg.OggSoundClip;
import com.ralretia.login.UserCredentials;
import com.ralretia.util.Config;
import com.ralretia.views.AbstractView;
import com.ralretia.views.LoadingView;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingSource;
import org.jdesktop.core.animation.timing.sources.ScheduledExecutorTimingSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program: reads its settings, opens the game window on the loading screen, sets the sound
 * up, connects to the game server, logs in and shows the lobby. Closing the window disconnects and
 * quits.
 */
public class GameApplication implements ApplicationShutdown {

	private static final Logger log = LoggerFactory.getLogger(GameApplication.class);

	public static final String NAME = "Ralretia";
	public static final String VERSION = "1.0";

	/**
	 * Alerts of the loading screen (texts in loadingmsg.properties).
	 */
	public static final int ALERT_CONNECTION_REFUSED = 20;
	public static final int ALERT_BAD_LOGIN = 21;
	public static final int ALERT_SERVER_FULL = 22;
	public static final int ALERT_WRONG_VERSION = 23;

	/**
	 * Values are parsed where they are used. A missing "window.width" or "server.port" makes
	 * Integer.parseInt throw a NumberFormatException.
	 */
	private final Properties fSettings;
	private final ResourceImageLibrary fLibrary = new ResourceImageLibrary();
	private final ApplicationDelegate fDelegate;
	/**
	 * Volatile because quit can run on a thread other than main. After the first call clears it,
	 * later calls to quit return early.
	 */
	private volatile boolean fRunning = true;
	private GameFrame fFrame;
	private LoadingView fLoading;
	/**
	 * Written by connect on the main thread and read by quit from a listener thread, hence
	 * volatile.
	 */
	private volatile OnlineClient fClient;
	private volatile ConnectedUser fUser;

	public GameApplication(Properties settings) {
		fSettings = settings;
		fDelegate = new ApplicationDelegate(settings, fLibrary);
	}

	/**
	 * openLobby runs only after a successful login. On failure connect has already shown its
	 * alert, and main simply returns.
	 */
	public static void main(String[] args) throws IOException {
		GameApplication application = new GameApplication(readSettings(args));
		application.start();
		if (application.connect() != null) {
			application.openLobby();
		}
	}

	/**
	 * The settings file of the resources, then each "key=value" argument over it.
	 */
	public static Properties readSettings(String[] args) throws IOException {
		Properties settings = new Properties();
		// The resource must exist: a null stream makes Properties.load throw.
		try (InputStream in = GameApplication.class.getResourceAsStream("/settings.properties")) {
			settings.load(in);
		}
		for (String arg : args) {
			// Only the first '=' splits, so "a=b=c" sets key "a" to "b=c". For "window.width=800"
			// the index is 12, giving key "window.width" and value "800".
			int equals = arg.indexOf('=');
			// -1 means there is no '=', and 0 means the key is empty, as in "=800". Both are
			// rejected.
			if (equals <= 0) {
				throw new IllegalArgumentException("Arguments are key=value settings: " + arg);
			}
			// Later arguments overwrite the file's values and any earlier argument with the same
			// key.
			settings.setProperty(arg.substring(0, equals).trim(), arg.substring(equals + 1).trim());
		}
		return settings;
	}

	/**
	 * Opens the window on the loading screen.
	 */
	public void start() throws IOException {
		Platform.setQuitHandler(new Platform.QuitHandler() {
			public void handleQuit() {
				quit();
			}
		});
		GameHelper.setDelegate(fDelegate);
		// The animations' clock: ticks every 15 ms on its own thread.
		TimingSource timing = new ScheduledExecutorTimingSource(15, TimeUnit.MILLISECONDS);
		timing.init();
		Animator.setDefaultTimingSource(timing);
		// Constructing the downloader registers it as the shared instance; setup must follow right
		// after.
		new ImageDownloader(NAME + "/" + VERSION).setup(fSettings.getProperty("app.name"));
		setupSound();
		GraphicToolkit.setup(GraphicToolkit.JOGL);

		int width = Integer.parseInt(fSettings.getProperty("window.width"));
		int height = Integer.parseInt(fSettings.getProperty("window.height"));
		// Records the windows that exist before the frame is made, so the loop below adds a
		// closing listener only to windows that createGameFrame opened.
		List<Window> others = Arrays.asList(Window.getWindows());
		JOGLBinding.setConfig(new Config(fSettings));
		// A missing "window.fullscreen" is parsed as false, so the game runs in a window.
		fFrame = GraphicToolkit.createGameFrame(Boolean.parseBoolean(fSettings.getProperty("window.fullscreen")), width, height);
		fFrame.setTitle(fSettings.getProperty("window.title"));
		for (Window window : Window.getWindows()) {
			if (others.contains(window)) {
				continue;
			}
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					quit();
				}
			});
		}
		// The loading view is built and set only after waitInit returns.
		fFrame.waitInit();

		fLoading = new LoadingView(new Dimension(width, height));
		prepare(fLoading);
		fFrame.setView(fLoading);
	}

	/**
	 * Loads the view's files and builds its controls with the program's control factory.
	 */
	public static void prepare(AbstractView view) throws IOException {
		// Font cache and control factory must be in place before installUI builds the controls
		// from the UI file. init runs last.
		view.setFontCache(AbstractView.createFontCache());
		view.setControlFactory(new ControlFactoryImpl());
		view.installUI();
		view.init();
	}

	/**
	 * OpenAL with the clips of the resources; music and effects gains and mutes from the settings.
	 * Without a sound device the program goes on silent.
	 */
	private void setupSound() {
		OpenALSoundEngine.setup();
		SoundEngine engine = SoundEngine.getInstance();
		// If init fails, nothing is registered and no gains are set, so the game continues without
		// sound.
		try {
			engine.init();
		} catch (RuntimeException e) {
			log.warn("No sound: {}", e.getMessage());
			return;
		}
		try {
			// The clip goes into the BEEP slot that LobbyController.beep plays.
			engine.register(LobbyController.BEEP, new OggSoundClip("/sounds/beep.ogg", name -> GameApplication.class.getResourceAsStream(name)));
		} catch (IOException e) {
			log.error("Can't read the beep", e);
		}
		// Defaults are "1" for gains and "false" for mutes. A non-numeric gain throws a
		// NumberFormatException out of start.
		engine.setMusicGain(Float.parseFloat(fSettings.getProperty("sound.music.gain", "1")));
		engine.setSFXGain(Float.parseFloat(fSettings.getProperty("sound.sfx.gain", "1")));
		engine.muteMusic(Boolean.parseBoolean(fSettings.getProperty("sound.music.mute", "false")));
		engine.muteSFX(Boolean.parseBoolean(fSettings.getProperty("sound.sfx.mute", "false")));
	}

	/**
	 * Connects to the game server of the settings and logs in with their login and password. A
	 * refused connection or login shows as an alert of the loading screen.
	 *
	 * @return the logged-in user, null on failure
	 */
	public ConnectedUser connect() {
		String host = fSettings.getProperty("server.host");
		int port = Integer.parseInt(fSettings.getProperty("server.port"));
		try {
			// A blocking connect. An unknown host arrives as UnknownHostException, which is an
			// IOException, and shows the refused-connection alert.
			Socket socket = new Socket(host, port);
			OnlineClientImpl client = new OnlineClientImpl(new NetworkLayer(socket), host, port);
			client.setApplication(this);
			// Stored before login, so a quit during login can still disconnect this client. Login
			// then ends with a ShutdowningException.
			fClient = client;
			UserAgent ua = new UserAgent(NAME, VERSION);
			// The second agent string has the form "<ua> (<os.name>; Java <java.version>)".
			ConnectedUser user = Login.login(client, new UserCredentials(fSettings.getProperty("login"), fSettings.getProperty("password")), ua,
					ua + " (" + System.getProperty("os.name") + "; Java " + System.getProperty("java.version") + ")");
			fUser = user;
			fDelegate.setConnectedUser(user);
			log.info("Logged in as {}", user.getLogin());
			return user;
		} catch (IOException e) {
			log.warn("Can't connect to {}:{}: {}", host, port, e.toString());
			alert(ALERT_CONNECTION_REFUSED, new Object[] { host, Integer.toString(port) });
		} catch (BaseGame.BadLoginException e) {
			alert(ALERT_BAD_LOGIN, new Object[] { fSettings.getProperty("login") });
		} catch (BaseGame.ServerFullException e) {
			alert(ALERT_SERVER_FULL, new Object[0]);
		} catch (BaseGame.WrongVersionException e) {
			alert(ALERT_WRONG_VERSION, new Object[0]);
		} catch (ShutdowningException e) {
			// No alert here: quit is already ending the process.
			log.info("Quit while logging in");
		}
		return null;
	}

	/**
	 * Shows an alert of the loading screen, and returns once it is closed.
	 */
	protected void alert(int id, Object[] args) {
		fLoading.alert(id, args);
	}

	/**
	 * Shows the lobby once its images are loaded, the loading screen's bar showing their progress.
	 */
	public void openLobby() throws IOException {
		// fLoading serves as the progress callback, so the loading bar follows the lobby's image
		// preload.
		fFrame.setView(Lobby.open(fClient, fUser, fLibrary, fLoading));
	}

	public boolean shouldContinue() {
		return fRunning;
	}

	public GameFrame getFrame() {
		return fFrame;
	}

	public LoadingView getLoadingView() {
		return fLoading;
	}

	public ConnectedUser getUser() {
		return fUser;
	}

	/**
	 * Disconnects from the game server, releases the sound device and ends the process.
	 */
	public void quit() {
		if (!fRunning) {
			return;
		}
		fRunning = false;
		// Copied to a local so the null check and the disconnect see the same client.
		OnlineClient client = fClient;
		if (client != null) {
			// A failed disconnect is only logged, so the sound device is still released and the
			// process still exits.
			try {
				client.disconnect();
			} catch (RuntimeException e) {
				log.warn("Disconnect failed", e);
			}
		}
		SoundEngine.getInstance().release();
		// Ends every thread, including the lobby thread and the animation timer.
		System.exit(0);
	}
}
