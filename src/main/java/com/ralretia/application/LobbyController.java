/*
 * Implements the AbstractController callbacks for the lobby, turning each into LobbyView calls.
 * Message ids and keys become texts from the view's strings, which are formatted and added as chat
 * lines or shown as dialogs. Repaints can be held back in a batch and done once at the end. The
 * lobby client must be set before reset is called, because reset asks it for the table list again.
 * Both yesno forms pass straight through to the view.
 */
package com.ralretia.application;

import com.ralretia.client.LobbyClient;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.SoundEngine;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.ui.controls.AbstractController;
import com.ralretia.views.LobbyView;
import com.ralretia.views.View;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's controller: what the lobby's clients tell the user goes to the lobby view. Chat,
 * help and chat errors become lines of its chat, texts coming from its message file ("chat.<id>"
 * for canned chat, "help.<id>", chat error keys); alerts, questions, player info and find info
 * are its dialogs.
 */
public class LobbyController extends AbstractController {

	private static final Logger log = LoggerFactory.getLogger(LobbyController.class);

	/**
	 * The SoundEngine slot of the beep a ring plays. The program registers "/sounds/beep.ogg" in
	 * it when it sets the engine up; without an engine a ring makes no sound.
	 */
	public static final int BEEP = 0;

	/**
	 * One shared empty array. args() replaces a null argument list with it, so format never
	 * receives null.
	 */
	private static final Object[] NO_ARGS = new Object[0];

	private final LobbyView fView;
	private LobbyClient fLobbyClient;
	/**
	 * True from batchRepaint(true) until batchRepaint(false).
	 */
	private boolean fBatch;

	public LobbyController(LobbyView view) {
		fView = view;
	}

	/**
	 * The lobby reset asks again.
	 */
	public void setLobbyClient(LobbyClient lobbyClient) {
		// Must be set before reset is called. Lobby sets it right after creating the lobby client.
		fLobbyClient = lobbyClient;
	}

	private static Object[] args(Object[] args) {
		return args == null ? NO_ARGS : args;
	}

	/**
	 * A line "name: text"; a text holding "%r" (the user's own name) is drawn red from there.
	 */
	@Override
	public void chat(String name, String chatmsg, int channel) {
		fView.addChatLine(name + ": " + chatmsg);
	}

	@Override
	public void chat(String name, int chatmsg, int channel) {
		// Id 3 looks up "chat.3". A missing text is logged and adds no line.
		String text = fView.getString("chat." + chatmsg);
		if (text == null) {
			log.warn("No canned chat message {}", chatmsg);
			return;
		}
		chat(name, text, channel);
	}

	@Override
	public void chatError(String key, Object[] parameters) {
		// The key is looked up first, and the text found is formatted with the parameters.
		fView.addChatLine(fView.format(fView.getString(key), args(parameters)));
	}

	@Override
	public void help(int helpId, Object[] args) {
		// The int form passes the id to the view's format, which finds the text itself.
		fView.addChatLine(fView.format(helpId, args(args)));
	}

	@Override
	public void help(String helpKey, Object[] args) {
		fView.addChatLine(fView.format(fView.getString(helpKey), args(args)));
	}

	@Override
	public void repaintView() {
		if (!fBatch) {
			fView.repaint();
		}
	}

	/**
	 * While batched, repaintView does nothing; ending the batch repaints once.
	 */
	@Override
	public void batchRepaint(boolean b) {
		// Calls are not counted: two calls with true and one with false end the batch.
		fBatch = b;
		if (!b) {
			fView.repaint();
		}
	}

	/**
	 * "alert.title.<id>" and "alert.text.<id>" of the message file, without waiting for the user.
	 */
	@Override
	public void alert(int alertId, Object[] args) {
		fView.alertNoWait(alertId, args(args));
	}

	@Override
	public void reset() {
		fLobbyClient.askForTableList();
	}

	@Override
	public void fireStateChange() {
		fView.updateTableStatus();
	}

	@Override
	public void setPlayerInfo(ClientPlayerInfoRequest notif) {
		PBGame.Player p = notif.getPlayer();
		// A language code with no "language.<code>" text is shown as an empty string.
		String language = fView.getString("language." + p.getLanguage());
		String karma = KarmaUtils.getKarmaString(KarmaUtils.findKarmaCategory(p.getKarma()));
		// Arguments in order: name, WWW id, language, karma text.
		fView.showInfo(fView.getString("playerinfo.title"), fView.format(fView.getString("playerinfo.text"),
				new Object[] { p.getName(), p.getWWWId(), language == null ? "" : language, karma }));
	}

	/**
	 * The find results are shown as the server sent them.
	 */
	@Override
	public void setFindInfo(ClientFindInfoRequest notif) {
		// The payload bytes are decoded as UTF-8.
		fView.showInfo(fView.getString("findinfo.title"), new String(notif.payload(), StandardCharsets.UTF_8));
	}

	/**
	 * A ring: the beep, if the program set a sound engine up and the bell is on, and a line
	 * naming who rang.
	 *
	 * @param playerId the ringer's client id
	 */
	@Override
	public void beep(int playerId) {
		SoundEngine engine = SoundEngine.getInstance();
		// Null check: no engine means a silent ring.
		if (engine != null && GameHelper.isBellEnabled()) {
			engine.play(BEEP, false);
		}
		String name = fView.getClientName(playerId);
		// An unknown client id is shown with an empty name.
		help(HELP_RING, new Object[] { name == null ? "" : name });
	}

	@Override
	public void yesno(int question, View.ConfirmationDialogCallback callback) {
		fView.yesno(question, callback);
	}

	/**
	 * Blocks until the user answers, so it must not run on the input thread.
	 */
	@Override
	public boolean yesno(int question, int defaultAnswer) {
		// Question 5 uses "yesno.title.5" and "yesno.text.5".
		return fView.yesno(fView.getString("yesno.title." + question), fView.getString("yesno.text." + question),
				false, question);
	}

	/**
	 * The lobby plays no animation of its own; any running one is cut short.
	 */
	@Override
	public void stopAnimations() {
		fView.abortAnimation();
	}

	/**
	 * Null is the user, muted by the server.
	 */
	@Override
	public void muted(String playerName) {
		// A muted user gets HELP_YOU_MUTED with no arguments; anyone else gets HELP_PLAYER_MUTED
		// with their name.
		if (playerName == null) {
			help(HELP_YOU_MUTED, null);
		} else {
			help(HELP_PLAYER_MUTED, new Object[] { playerName });
		}
	}
}
