/*
 * Keeps the user's seat at one table and runs the loop that serves it. One of join, create,
 * resurrect or lurk must run first. They record the table id, the name or the observer flag, and
 * set fAtTable. play() then reads requests until fAtTable is cleared on the way out. The player
 * list is held twice: as the server's messages kept here for name lookups, and as the Player
 * objects BaseGame builds, and setPlayers refreshes both together. The user's own id is also
 * mirrored, so play() can tell a player-list update for this seat from a request for another
 * table.
 */
package com.ralretia.application;

import com.ralretia.client.LobbyClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.ui.controls.Controller;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's place at a table, as a player or an observer. LobbyClient hands it the server's answer
 * to a join, create, resume or observe, which sets its table; then the thread that ran the lobby's
 * dispatch plays it: it takes the requests until the user is put out of the table or the answer to
 * another table request arrives. The game has no rules of its own: table chat goes through
 * ChatClient.handle(req, game), the players change as the server tells, and the lobby's own
 * requests keep reaching the lobby's parts.
 */
public class TableGame extends BaseGame {

	private static final Logger log = LoggerFactory.getLogger(TableGame.class);

	/** What the user is at the table. */
	public enum Role {
		PLAYER, LEADER, OBSERVER, RESUMED
	}

	/**
	 * Held only so getGameData can hand it back; nothing here reads it.
	 */
	private final PBGame.GameData fData;
	/**
	 * -1 until setMyID; play() compares it with the player id of incoming JOIN requests.
	 */
	private int fMyID = -1;
	/**
	 * Replaced whole by setPlayers with a copy of the caller's list, so later edits to that list
	 * are not seen here.
	 */
	private List<PBGame.Player> fPlayers = new ArrayList<PBGame.Player>();
	private String fTableName;
	/**
	 * Set only by lurk and never cleared, so it outranks every other role in getRole.
	 */
	private boolean fObserver;
	/**
	 * Volatile because isAtTable may be called from threads other than the one running play().
	 */
	private volatile boolean fAtTable;

	public TableGame(PBGame.GameData data) {
		fData = data;
	}

	@Override
	public void setMyID(int id) {
		super.setMyID(id);
		fMyID = id;
	}

	@Override
	public void setPlayers(List<PBGame.Player> players) {
		super.setPlayers(players);
		fPlayers = new ArrayList<PBGame.Player>(players);
	}

	public void join(ClientTableRequest request) {
		setTableId(request.getTableID());
		seated(request);
	}

	/**
	 * LobbyClient has already stored the table id and made the user leader.
	 */
	public void create(ClientTableRequest request) {
		seated(request);
	}

	/**
	 * The RESUMED role comes from BaseGame's resurrected flag, which this method leaves as it is.
	 */
	public void resurrect(ClientTableRequest request) {
		setTableId(request.getTableID());
		seated(request);
	}

	public void lurk(ClientLurkRequest request) {
		// No table name is recorded here, so fTableName keeps whatever it held.
		setTableId(request.message().getTableId());
		fObserver = true;
		fAtTable = true;
	}

	private void seated(ClientTableRequest request) {
		fTableName = request.message().getName();
		fAtTable = true;
	}

	public Role getRole() {
		// The checks run in order, so an observer is never reported as leader, and a resurrected
		// table leader reports RESUMED rather than LEADER.
		if (fObserver) {
			return Role.OBSERVER;
		}
		if (isResurrected()) {
			return Role.RESUMED;
		}
		return isTableLeader() ? Role.LEADER : Role.PLAYER;
	}

	/**
	 * @return the table's name as the server gave it, null when observing
	 */
	public String getTableName() {
		return fTableName;
	}

	/**
	 * False once the user has been put out of the table.
	 */
	public boolean isAtTable() {
		return fAtTable;
	}

	public PBGame.GameData getGameData() {
		return fData;
	}

	/**
	 * @return the player of that name at the table (case ignored), or null
	 */
	public Player findPlayer(String name) {
		for (PBGame.Player p : fPlayers) {
			// Matches on the server's names, then resolves the id through BaseGame's Player
			// objects; a name whose id has no built Player also gives null.
			if (p.getName().equalsIgnoreCase(name)) {
				return getPlayerFromID(p.getId());
			}
		}
		return null;
	}

	/**
	 * Takes the requests on the calling thread while the user is at the table.
	 *
	 * @return true when the answer to another table request made a new game, which the caller
	 *         plays next; false when the user is back in the lobby or the lobby is shut down
	 */
	public boolean play(Lobby lobby) {
		LobbyClient lobbyClient = lobby.getLobbyClient();
		Controller controller = lobbyClient.getController();
		// Fired once on entry, so listeners see the new table before any request arrives.
		controller.fireStateChange();
		// When the lobby finishes, the loop ends and play returns false.
		while (!lobbyClient.isFinished()) {
			GameRequest req;
			try {
				req = lobbyClient.getClient().interruptibleDequeue();
			} catch (InterruptedException e) {
				// An interrupt only wakes the blocked dequeue, so the loop can recheck isFinished.
				continue;
			}
			if (req instanceof ChatRequest) {
				// The game is passed as the context of table chat.
				lobbyClient.getChatClient().handle((ChatRequest) req, this);
			} else if (req instanceof ClientTableRequest) {
				ClientTableRequest table = (ClientTableRequest) req;
				// Only a JOIN for this table that names the user's own id is a player-list update.
				// For example, a JOIN for table 7 while seated at table 3 falls to the else branch
				// and leaves this table.
				if (table.getTableRequestType() == PBRequest.TableRequest.Type.JOIN
						&& table.getTableID() == getTableId() && table.getPlayerID() == fMyID) {
					// The server tells who is at this table now.
					setPlayers(table.getPlayers());
					controller.fireStateChange();
				} else {
					// Cleared before routing, so this game already reads as left while the lobby
					// handles the request; route's result becomes play's answer.
					fAtTable = false;
					return lobbyClient.route(req);
				}
			} else if (req instanceof ServerErrorRequest
					&& ((ServerErrorRequest) req).getErrorID() == ServerErrorRequest.KICKED_OUT) {
				log.info("Put out of table {}", getTableId());
				fAtTable = false;
				controller.fireStateChange();
				// The state change goes out before the alert, with fAtTable already false.
				controller.alert(ServerErrorRequest.KICKED_OUT, null);
				// False sends the caller back to the lobby.
				return false;
			} else if (req != null && lobbyClient.route(req)) {
				// The answer to a lurk request: LobbyClient built the next game from it.
				fAtTable = false;
				return true;
			}
		}
		// Reached only once the lobby has finished; null requests and ones that route answered
		// false were skipped on the way.
		return false;
	}
}
