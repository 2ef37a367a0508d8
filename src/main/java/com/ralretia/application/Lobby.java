/*
 * Sets up the lobby for a user who has logged in. The constructor builds and loads the view,
 * creates the controller and the chat, contact, invitation and lobby clients and links them, then
 * subscribes, requests the table list and starts the lobby thread. open hands back only the view;
 * the running thread holds the Lobby through its run reference. The lobby client's state decides
 * when that thread stops.
 */
package com.ralretia.application;

import com.ralretia.client.ChatClient;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.ContactListClient;
import com.ralretia.client.InvitationClient;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.OnlineClient;
import com.ralretia.game.BuddyList;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.views.AbstractView;
import com.ralretia.views.LobbyView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lobby after login: the lobby view, the program's controller, the chat, contact list,
 * invitation and lobby clients wired in the order LobbyClient asks for, and the lobby thread. That
 * thread runs LobbyClient.dispatch; when dispatch hands a table over, the same thread plays the
 * TableGame until the user is back in the lobby, then dispatches again.
 */
public class Lobby {

	private static final Logger log = LoggerFactory.getLogger(Lobby.class);

	private final OnlineClient fClient;
	private final LobbyView fView;
	private final LobbyClient fLobbyClient;
	private final Thread fThread;

	/**
	 * Builds the lobby of a logged-in user and starts its thread. The view's UI and message files
	 * are read through GameHelper.loadProperties, its images preloaded through the library with
	 * progress reports, before its controls are made.
	 *
	 * @param client the online client the user logged in with
	 * @param user what Login.login returned
	 * @param library the program's images; null loads each image when a control asks for it
	 * @param progress told of the preloading, e.g. the loading view; may be null
	 * @return the view to show
	 */
	public static LobbyView open(OnlineClient client, ConnectedUser user, ImageLibrary library,
			ProgressInputStream.ProgressCallback progress) throws IOException {
		return new Lobby(client, user, library, progress).fView;
	}

	Lobby(OnlineClient client, ConnectedUser user, ImageLibrary library,
			ProgressInputStream.ProgressCallback progress) throws IOException {
		fClient = client;
		// Runs before the view or any client is created.
		TableGameFactory.install();
		fView = new LobbyView(library);
		// Unlike GameApplication.prepare, image preloading has to sit between installUI and init.
		fView.setFontCache(AbstractView.createFontCache());
		fView.setControlFactory(new ControlFactoryImpl());
		fView.installUI();
		fView.loadRequiredImages(progress);
		fView.init();

		LobbyController controller = new LobbyController(fView);
		ChatClient chatClient = new ChatClient(client, user, controller);
		// Buddies and ignored players each get their own BuddyList, so the two lists never share
		// entries.
		ContactListClient buddies = new ContactListClient(new BuddyList());
		ContactListClient ignored = new ContactListClient(new BuddyList());
		InvitationClient invitations = new InvitationClient(client);
		fLobbyClient = new LobbyClient(client, buddies, ignored);
		fLobbyClient.setConnectedUser(user);
		// The chat client first: setController passes the controller on to it.
		fLobbyClient.setChatClient(chatClient);
		fLobbyClient.setController(controller);
		fLobbyClient.setInvitationClient(invitations);
		controller.setLobbyClient(fLobbyClient);
		fView.setLobby(fLobbyClient);

		// Subscription and the table-list request happen before the thread starts dispatching.
		fLobbyClient.subscribe();
		fLobbyClient.askForTableList();
		// The thread is named "lobby-<login>". Created from main, it is not a daemon, so it keeps
		// the process alive after main returns until quit calls System.exit.
		fThread = new Thread(this::run, "lobby-" + user.getLogin());
		fThread.start();
	}

	LobbyView getView() {
		return fView;
	}

	LobbyClient getLobbyClient() {
		return fLobbyClient;
	}

	/**
	 * The lobby thread. A lost connection ends it with its alert, unless the program itself
	 * disconnected.
	 */
	private void run() {
		try {
			// When play returns true, the next pass skips dispatch and plays whatever game getGame
			// now returns. When it returns false, the loop goes back to dispatching.
			boolean handedOver = false;
			while (!fLobbyClient.isFinished()) {
				if (!handedOver) {
					fLobbyClient.dispatch();
				}
				TableGame game = (TableGame) fLobbyClient.getGame();
				// Ends the thread quietly, with no alert, once the lobby client is finished or
				// there is no game to play.
				if (fLobbyClient.isFinished() || game == null) {
					break;
				}
				handedOver = game.play(this);
			}
		} catch (DowException e) {
			log.info("Lobby thread ends: {}", e.getMessage());
			if (!fClient.isShutdown()) {
				// The alert does not wait for the user, so the thread ends right after showing it.
				fLobbyClient.getController().alert(e.getCode(), null);
			}
		}
	}
}
