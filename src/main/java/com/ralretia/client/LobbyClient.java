/*
 * Receives server requests for the lobby and routes each one to the controller, the contact lists,
 * chat, invitations or table listeners. A table or lurk answer becomes a new Game made by
 * GameFactory. dispatch keeps reading the OnlineClient's queue until shutdown marks the client
 * finished, or until route reports such an answer; a game thread can keep passing requests to
 * route afterwards. Outgoing actions for tables, buddies, ignores, visibility and rings are
 * written straight to the same OnlineClient. The table listener list and the finished flag are
 * shared across threads and guarded by the instance lock.
 */
package com.ralretia.client;

import com.ralretia.game.BuddyList;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.gamelib.Game;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.req.ChangeVisibilityRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientBuddyListRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.KickRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.ui.controls.Controller;
import com.ralretia.views.DummyController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyClient {

	private static final Logger log = LoggerFactory.getLogger(LobbyClient.class);

	/**
	 * The source of incoming requests in dispatch and the sink for every outgoing request in this
	 * class.
	 */
	private OnlineClient client;

	private Controller controller;

	/**
	 * Guarded by this; route snapshots it under the lock before notifying, so listeners may add or
	 * remove themselves without disturbing the loop in progress.
	 */
	private List<TableChangeListener> tableListeners = new ArrayList<TableChangeListener>();

	private ContactListClient buddyClient;

	private ContactListClient ignoredClient;

	private ChatClient chatClient;

	private ConnectedUser connectedUser;

	private InvitationClient invitationClient;

	/**
	 * Replaced through setRateLimiter; when limit returns true, the whole table list update is
	 * dropped before any listener sees it.
	 */
	private TableUpdateRateLimiter rateLimiter = new NoLimitTableUpdateRateLimiter();

	/**
	 * Overwritten by each handled join, create, resurrect or lurk answer; getGame returns the
	 * latest one.
	 */
	private Game game;

	/**
	 * Written only by shutdown and read through isFinished; both are synchronized, so the dispatch
	 * loop sees the change.
	 */
	private boolean finished;

	/**
	 * When null, every table in a list is scanned for resumable games; otherwise only the tables
	 * it accepts are scanned.
	 */
	private GameResumableFilter gameResumableFilter;

	/**
	 * Controller, chat, invitation client and connected user start unset and come through setters;
	 * route and the table actions dereference them, so they must be set first.
	 */
	public LobbyClient(OnlineClient client, ContactListClient buddyClient,
			ContactListClient ignoredClient) {
		this.client = client;
		this.ignoredClient = ignoredClient;
		this.buddyClient = buddyClient;
	}

	/**
	 * Clears the table listeners, sets finished, then interrupts the given thread so one blocked
	 * in interruptibleDequeue wakes up and rechecks the flag; a null thread skips the interrupt.
	 */
	public synchronized void shutdown(Thread t) {
		tableListeners.clear();
		finished = true;
		if (t != null) {
			t.interrupt();
		}
	}

	public void dispatch() {
    while (!isFinished()) {
		GameRequest req = null;
		try {
			req = client.interruptibleDequeue();
		} catch (InterruptedException ie) {
      // An interrupt goes back to the loop test, so the loop ends only if shutdown has set
      // finished; otherwise it simply waits again.
      continue;
    }
		// A true from route ends lobby dispatch because a Game has just been built from a table or
		// lurk answer.
		if (route(req)) {
			return;
		}
	}
	}

	/**
	 * Routes one request as the lobby does. A game thread routes the requests that aren't its own
	 * here too.
	 *
	 * @return true when it was the answer to a table or lurk request, handed to the new Game
	 */
	public boolean route(GameRequest req) {
		// Pings are swallowed here and never reach any handler.
		if (req instanceof NetworkPingRequest) {
			return false;
		}

		// ici on gère tous les requests qu'on intercepte comme
		// out of game (error, buddy handling...)
    if (req instanceof ServerErrorRequest) {
			handleError((ServerErrorRequest) req);
    } else if (req instanceof ClientFindInfoRequest) {
			controller.setFindInfo((ClientFindInfoRequest) req);
		}
		else if (req instanceof ClientBuddyListRequest) {
			handleContactListRequest((ClientBuddyListRequest) req);
		} else if (req instanceof ClientPlayerInfoRequest) {
			ClientPlayerInfoRequest pinfo = (ClientPlayerInfoRequest) req;
			if (pinfo.shouldRing()) {
				controller.beep(pinfo.getPlayerID());
			} else {
				controller.setPlayerInfo(pinfo);
			}
		} else if (req instanceof ClientCompressedTableListRequest) {
			// on est out of game et on envoie des infos sur les tables
			// aux listeners
			ClientCompressedTableListRequest listreq = (ClientCompressedTableListRequest) req;
			if (rateLimiter.limit(listreq)) {
				return false;
			}
			// The snapshot is taken under the lock and the listeners are called outside it, so no
			// listener runs while holding this.
			List<TableChangeListener> list = new ArrayList<TableChangeListener>();
			synchronized (this) {
				list.addAll(tableListeners);
			}
			for (TableChangeListener listener : list) {
				// A listener that throws is logged and does not stop the remaining listeners from
				// being notified.
				try {
					listener.tableChanged(listreq.getNbTables(), listreq
							.isOpen(),
							markResumableGames(listreq), listreq.getClients());
				} catch (Exception e) {
					log.error("Exception in table change", e);
				}
			}
		} else if (req instanceof ChatRequest && chatClient != null) {
			// Reached only once a chat client is set; otherwise a ChatRequest goes on to the later
			// type tests.
			chatClient.handle((ChatRequest) req, null);
		} else if (req instanceof GameInvitationRequest) {
			invitationClient
					.handle((GameInvitationRequest) req);
		} else if (req instanceof GameInvitationCancelledRequest) {
			invitationClient
					.handle((GameInvitationCancelledRequest) req);
		} else if (req instanceof GameInvitationDeniedRequest) {
			invitationClient.handle((GameInvitationDeniedRequest) req);
		} else if (req instanceof GameInvitationAcceptedRequest) {
			invitationClient.handle((GameInvitationAcceptedRequest) req);
		} else if (req instanceof ClientTableRequest) {
			// game specific
			ClientTableRequest table = (ClientTableRequest) req;
			// Types other than JOIN, CREATE and RESURRECT take no action in this switch, yet still
			// return true below.
			switch (table.getTableRequestType()) {
			case JOIN:
				handleJoin(table);
				break;
			case CREATE:
				handleCreate(table);
				break;
			case RESURRECT:
				handleResurrect(table);
				break;
			}
			return true;
		} else if (req instanceof ClientLurkRequest) {
			handleLurk((ClientLurkRequest) req);
			return true;
		}
		return false;
	}

	/**
	 * isBuddyList selects the buddy list client; any other request goes to the ignore list client.
	 */
	public void handleContactListRequest(ClientBuddyListRequest req) {
		if (req.isBuddyList()) {
			buddyClient.handle(req);
		} else {
			ignoredClient.handle(req);
		}
	}

	private void handleError(ServerErrorRequest req) {
		// Controller has only the two-argument alert; no arguments fill the text.
		controller.alert(req.getErrorID(), null);
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Scans the tables for a player whose ID equals the user's website ID and who is hot-swapped;
	 * any match sets the user resumable, and nothing here ever clears it. Example: a table with
	 * players 7 (hot-swapped) and 9, and a website ID of 7, sets resumable. The list from getList
	 * is returned as is; a null request gives null.
	 */
	public List<PBGame.Table> markResumableGames(
			ClientCompressedTableListRequest listreq) {
		if (listreq != null) {
			List<PBGame.Table> list = listreq.getList();
			for (PBGame.Table t : list) {
				// Because && binds tighter than ||, this reads as "the filter accepts the table,
				// or there is no filter".
				if (gameResumableFilter != null
						&& gameResumableFilter.accept(t) || gameResumableFilter == null) {

					for (PBGame.Player p : t.getPlayersList()) {
						if (p.getId() == connectedUser.getWebsiteID() && p.getHotSwapped()) {
							connectedUser.setResumable(true);
						}
					}

				}
			}
			return list;
		}
		return null;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public void askForTableList() {
		getClient().write(new ClientTableListRequest());
	}

	/**
	 * Subscribes buddies first, then ignores; unsubscribe mirrors both writes with the same kinds.
	 */
	public void subscribe() {
		// buddies
		client.write(new ClientBuddyListRequest(
				PBRequest.BuddyListRequest.Action.SUBSCRIBE,
				PBRequest.BuddyListRequest.Kind.BUDDY));
		// ignore
		client.write(new ClientBuddyListRequest(
				PBRequest.BuddyListRequest.Action.SUBSCRIBE,
				PBRequest.BuddyListRequest.Kind.IGNORE));
	}

	public void unsubscribe() {
		// buddies
		client.write(new ClientBuddyListRequest(
				PBRequest.BuddyListRequest.Action.UNSUBSCRIBE,
				PBRequest.BuddyListRequest.Kind.BUDDY));
		// ignore
		client.write(new ClientBuddyListRequest(
				PBRequest.BuddyListRequest.Action.UNSUBSCRIBE,
				PBRequest.BuddyListRequest.Kind.IGNORE));

	}

	/**
	 * The name is unused, and unlike addIgnore nothing is added to the local buddy list here; only
	 * the ID goes to the server.
	 */
	public void addBuddy(int bid, String name) {
		client.write(new ClientBuddyListRequest(PBRequest.BuddyListRequest.Action.ADD,
				bid, PBRequest.BuddyListRequest.Kind.BUDDY));
	}

	/**
	 * Returns true in every case once the request is written.
	 */
	public boolean removeBuddy(int bid) {
		client.write(new ClientBuddyListRequest(PBRequest.BuddyListRequest.Action.REMOVE,
				bid, PBRequest.BuddyListRequest.Kind.BUDDY));
		return true;
	}

	public boolean removeBuddy(BuddyList.Buddy b) {
		if (b != null) {
			return removeBuddy(b.getBuddyId());
		}
		return false;
	}

	public boolean buddyExists(int buddyId) {
		return buddyClient.findByUserID(buddyId) != null;
	}

	public BuddyList.Buddy getBuddy(int wwwId) {
		return getBuddyClient().findByUserID(wwwId);
	}

	/**
	 * The local ignore list is updated before the server is told, so ignoreExists answers true
	 * right away.
	 */
	public void addIgnore(int bid, String name) {
		ignoredClient.add(bid, name);
		client.write(new ClientBuddyListRequest(PBRequest.BuddyListRequest.Action.ADD,
				bid, PBRequest.BuddyListRequest.Kind.IGNORE));
	}

	/**
	 * Sends the removal by ID, then drops b from the local ignore list; a null buddy returns false
	 * with nothing sent.
	 */
	public boolean removeIgnore(BuddyList.Buddy b) {
		if (b != null) {
			removeIgnore(b.getBuddyId());
			ignoredClient.remove(b);
			return true;
		}
		return false;

	}

	public void removeIgnore(int bid) {
		client.write(new ClientBuddyListRequest(PBRequest.BuddyListRequest.Action.REMOVE,
				bid, PBRequest.BuddyListRequest.Kind.IGNORE));
	}

	public boolean ignoreExists(int buddyId) {
		return ignoredClient.findByUserID(buddyId) != null;
	}

	public void addBuddyListChangeListener(ContactChangeListener listener) {
		buddyClient.addListener(listener);
	}

	public void removeBuddyListChangeListener(ContactChangeListener listener) {
		buddyClient.removeListener(listener);
	}

	public void addIgnoreListChangeListener(ContactChangeListener listener) {
		ignoredClient.addListener(listener);
	}

	public void removeIgnoreListChangeListener(ContactChangeListener listener) {
		ignoredClient.removeListener(listener);
	}

	public synchronized void addTableChangeListener(TableChangeListener listener) {
		tableListeners.add(listener);
	}

	public synchronized void removeTableChangeListener(TableChangeListener listener) {
		tableListeners.remove(listener);
	}

	public void ring(int pid) {
		client.write(new ClientPlayerInfoRequest(pid, true));
	}

	public void askForPlayerInfo(int pid) {
		client.write(new ClientPlayerInfoRequest(pid));
	}

	public void sendVisibility(boolean visibility) {
		client.write(new ChangeVisibilityRequest(visibility));
	}

	public void createTable(PBRequest.TableRequest.GameDetail gd, PBGame.GameData gamedata,
			PBGame.PlayerPreferences playerPreferences) {
		// A user who can't create a table gets a silent return, with nothing written and the
		// lurker flag untouched.
		if (!connectedUser.canCreateTable()) {
			return;
		}
		connectedUser.setLurker(false);
		// cancel *before* we write the request
		GameHelper.cancelResurrectStatus();
		ClientTableRequest table = new ClientTableRequest(gd,
				gamedata, playerPreferences);
		client.write(table);
	}

	public void selectTable(int tableid, String pass,
			PBGame.PlayerPreferences prefs) {
		GameHelper.cancelResurrectStatus();
		log.debug("selectTable: " + tableid + " pass: "
				+ (pass == null ? "null" : pass));

		connectedUser.setLurker(false);
		// A null password becomes an empty string, so the request always carries one.
		if (pass == null) {
			pass = "";
		}
		ClientTableRequest table = new ClientTableRequest("table", pass,
				tableid, prefs);
		client.write(table);
	}

	public void joinOrCreateTable(PBGame.GameData data,
			PBGame.PlayerPreferences preferences) {
		GameHelper.cancelResurrectStatus();
		connectedUser.setLurker(false);
		ClientTableRequest table = new ClientTableRequest(data, preferences);
		client.write(table);
	}

	public void kick(Player p) {
		client.write(new KickRequest(p));
	}

	/**
	 * The leader is set only when the answer's player ID is 0: ID 0 calls setTableLeader(true),
	 * while ID 3 leaves the leader flag untouched.
	 */
	public void handleJoin(ClientTableRequest req) {
		game = GameFactory.getInstance().createGame(req.getTableData());
		log.debug("handleJoin: received " + req);
		game.setPlayers(req.getPlayers());
		game.setMyID(req.getPlayerID());
		if (req.getPlayerID() == 0) {
			game.setTableLeader(true);
		}
		game.join(req);
	}

	/**
	 * The creator is always leader. The table ID is stored, then the game is handed the request
	 * through create, as join, resurrect and lurk hand theirs.
	 */
	public void handleCreate(ClientTableRequest res) {
		connectedUser.setLurker(false);
		log.trace("handleCreate: " + res.getTableID());
		game = GameFactory.getInstance().createGame(res.getTableData());
		// on est leader
		game.setPlayers(res.getPlayers());
		game.setMyID(res.getPlayerID());
		game.setTableLeader(true);
		game.setTableId(res.getTableID());
		game.create(res);
	}

	/**
	 * Like handleCreate, but it sets no leader or table ID, and the game is flagged resurrected
	 * before resurrect receives the request.
	 */
	public void handleResurrect(ClientTableRequest res) {
		connectedUser.setLurker(false);
		log.trace("handleResurrect: " + res.getTableID());
		game = GameFactory.getInstance().createGame(res.getTableData());
		game.setPlayers(res.getPlayers());
		game.setMyID(res.getPlayerID());
		game.setResurrected(true);
		game.resurrect(res);
	}

	public void resurrectNow(PBGame.PlayerPreferences preferences) {
		resurrect("-1", "", "Resumed Game", preferences);
	}

	/**
	 * Argument order differs from the request: this method takes tableid, pass, tname, while the
	 * request is built with tableid, tname, pass.
	 */
	public void resurrect(String tableid, String pass, String tname,
			PBGame.PlayerPreferences preferences) {
		connectedUser.setLurker(false);
		ClientTableRequest table = new ClientTableRequest(tableid, tname, pass,
				true, preferences);
		client.write(table);
	}

	/**
	 * Unlike the table actions, this leaves the lurker flag alone; handleLurk sets it when the
	 * answer arrives.
	 */
	public void observeTable(int tableid) {
		// cancel *before* we write the request
		GameHelper.cancelResurrectStatus();
		ClientLurkRequest lurk = new ClientLurkRequest(tableid);
		client.write(lurk);
	}

	/**
	 * The only handler that marks the user a lurker; it does so before the game is created.
	 */
	public void handleLurk(ClientLurkRequest res) {
		connectedUser.setLurker(true);
		game = GameFactory.getInstance().createGame(res.getGameData());
		game.setPlayers(res.getPlayers());
		game.setMyID(res.getPlayerID());
		// won't be leader for lurk
		game.lurk(res);
	}

	public OnlineClient getClient() {
		return client;
	}

	/**
	 * Installs a DummyController lazily when none is set, so callers of this getter never get
	 * null.
	 */
	public Controller getController() {
		if (controller == null) {
			controller = new DummyController();
		}
		return controller;
	}

	/**
	 * Hands the new controller to an existing chat client; a chat client set later through
	 * setChatClient doesn't receive it from here.
	 */
	public void setController(Controller controller) {
		this.controller = controller;
		if (chatClient != null) {
			chatClient.setController(controller);
		}
	}

	public ChatClient getChatClient() {
		return chatClient;
	}

	public ContactListClient getBuddyClient() {
		return buddyClient;
	}

	public void setBuddyClient(ContactListClient buddyClient) {
		this.buddyClient = buddyClient;
	}

	public ContactListClient getIgnoredClient() {
		return ignoredClient;
	}

	public void setIgnoredClient(ContactListClient ignoredClient) {
		this.ignoredClient = ignoredClient;
	}

	public ConnectedUser getConnectedUser() {
		return connectedUser;
	}

	public void setConnectedUser(ConnectedUser connectedUser) {
		this.connectedUser = connectedUser;
	}

	public void setChatClient(ChatClient chatClient) {
		this.chatClient = chatClient;
	}

	public void setResumableFilter(GameResumableFilter gameResumableFilter) {
		this.gameResumableFilter = gameResumableFilter;
	}

	public InvitationClient getInvitationClient() {
		return invitationClient;
	}

	public void setInvitationClient(InvitationClient invitationClient) {
		this.invitationClient = invitationClient;
	}

	/**
	 * The new limiter applies from the next table list that route handles.
	 */
	public void setRateLimiter(TableUpdateRateLimiter rateLimiter) {
		this.rateLimiter = rateLimiter;
	}
}
