/*
 * Keeps local copies of the lobby's tables, players and other users in Glazed Lists event lists.
 * Each list is replaced wholesale when LobbyClient reports a change and is shown through the
 * filter lists and column formats wired in setLobby. setLobby must run after init has built the
 * named controls and before any report arrives, since the wiring and every callback go through
 * fLobby and those controls. User actions come in through actionPerformed and the player menu and
 * leave as LobbyClient calls. Open sent invitations live in fSent under its own monitor.
 */
package com.ralretia.views;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.TableFormat;

import com.ralretia.application.TableGame;
import com.ralretia.application.ui.filterators.LobbyPlayerNameFilterator;
import com.ralretia.application.ui.filterators.TableAndPlayersNamesFilterator;
import com.ralretia.client.InvitationListener;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.TableChangeListener;
import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.TextfieldMatcherEditor;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatContent;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.ComboBoxControl;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.ListSelectionModel;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.ui.renderers.PlayerCellRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The lobby: the table list and the lobby's players, each with a text filter (the players also
 * by language, with their buddy or ignored status and karma), the chat, the table buttons (create,
 * join, observe, resume), the visibility checkbox, a menu on a player (double click) and the line
 * telling at which table the user is and as what. It shows what LobbyClient reports and sends what
 * the user does through it. Its files are "LobbyViewui.properties" and "LobbyViewmsg.properties".
 */
public class LobbyView extends AbstractView implements TableChangeListener, InvitationListener {

	/** Codes of the player menu's items. */
	static final int MENU_BUDDY = 1, MENU_IGNORE = 2, MENU_RING = 3, MENU_INFO = 4, MENU_INVITE = 5,
			MENU_PM = 6, MENU_KICK = 7;

	/**
	 * The same default preferences go with every create, join, resume and invitation join.
	 */
	private static final PBGame.PlayerPreferences PREFERENCES = PBGame.PlayerPreferences.getDefaultInstance();

	/**
	 * Null until setLobby; almost every method here reads it, so none may run before.
	 */
	private LobbyClient fLobby;
	private ChatControlHandler fChat;
	/**
	 * Source lists that tableChanged replaces. The filter lists and models built in setLobby read
	 * through them, so a replace reaches the controls without further calls.
	 */
	private final EventList<PBGame.Table> fTables = new BasicEventList<PBGame.Table>();
	private final EventList<PBLobby.LobbyClient> fPlayers = new BasicEventList<PBLobby.LobbyClient>();
	/** The other users, whom private messages and name completion can name. */
	private final EventList<PBGame.Client> fOthers = new BasicEventList<PBGame.Client>();
	/**
	 * Second filter stage on the players, fed the language combo's index from actionPerformed.
	 */
	private final LobbyClientLanguageMatcherEditor fLanguage = new LobbyClientLanguageMatcherEditor();
	/**
	 * The website ids of the buddy and ignore lists, as last told. The status column reads them
	 * here: the lists' own lock is held while they tell a change, which takes the players' lock.
	 */
	private volatile Set<Integer> fBuddies = Collections.emptySet(), fIgnored = Collections.emptySet();
	private EventListControl fTableList;
	private EventListControl fPlayerList;
	/** Invitations the user sent and that are still open, by invitee name. */
	private final Map<String, PBGame.Invitation> fSent = new HashMap<String, PBGame.Invitation>();
	/** The invitation whose question is open, closed if its inviter cancels it. */
	private volatile PBGame.Invitation fAsked;
	/**
	 * Where the last mouse press landed, used to place the player menu; null until the first
	 * press.
	 */
	private Point fLastPress;

	public LobbyView(ImageLibrary library) {
		super(800, 600, library);
	}

	/**
	 * Binds the view, once init has made its controls, to the lobby: its lists, chat and
	 * listeners.
	 */
	public void setLobby(LobbyClient lobby) {
		fLobby = lobby;

		TextFieldControl tableFilter = (TextFieldControl) getControlByName("tablefilter");
		// Chain: fTables, then the text filter driven by the tablefilter field, then the model of
		// the tables control.
		FilterList<PBGame.Table> tables = new FilterList<PBGame.Table>(fTables,
				new TextfieldMatcherEditor<PBGame.Table>(tableFilter, new TableAndPlayersNamesFilterator()));
		fTableList = (EventListControl) getControlByName("tables");
		fTableList.setModel(new EventListModel<PBGame.Table>(tables, new TablesFormat()), new ListSelectionModel());

		TextFieldControl playerFilter = (TextFieldControl) getControlByName("playerfilter");
		FilterList<PBLobby.LobbyClient> byName = new FilterList<PBLobby.LobbyClient>(fPlayers,
				new TextfieldMatcherEditor<PBLobby.LobbyClient>(playerFilter, new LobbyPlayerNameFilterator()));
		// The language filter sits on the name filter, so a player shows only if both match.
		FilterList<PBLobby.LobbyClient> players = new FilterList<PBLobby.LobbyClient>(byName, fLanguage);
		fPlayerList = (EventListControl) getControlByName("players");
		fPlayerList.setModel(new EventListModel<PBLobby.LobbyClient>(players, new PlayersFormat()),
				new ListSelectionModel());
		// Column renderers match what PlayersFormat returns: a PlayerBuddyStatus, the
		// PBGame.Player, and the karma value.
		fPlayerList.setModelColumnRenderer(0, new PlayerBuddyStatusCellRenderer(fPlayerList));
		fPlayerList.setModelColumnRenderer(1, new PlayerCellRenderer(fPlayerList));
		fPlayerList.setModelColumnRenderer(2, new KarmaCellRenderer(fPlayerList));
		fPlayerList.addActionListener((ActionEvent e) -> {
			// A double click on a player
			if ("XLIST".equals(e.getActionCommand())) {
				Object[] selected = fPlayerList.getSelectedObjects();
				// With several rows selected the double click does nothing.
				if (selected.length == 1) {
					showPlayerMenu((PBLobby.LobbyClient) selected[0]);
				}
			}
		});

		// The handler is built and initialised before the store receives it, so the store never
		// sees a half-set handler.
		fChat = new ChatControlHandler(this, lobby.getChatClient());
		fChat.init();
		ChatContentStore.getInstance().init(fChat);

		((ButtonControl) getControlByName("visibility")).setState(true);
		// Listeners are added after the models exist, so the first report already finds controls
		// to fill.
		lobby.addTableChangeListener(this);
		lobby.addBuddyListChangeListener(l -> {
			// Builds a fresh snapshot set, then asks every row to redraw so the status column
			// reads it.
			fBuddies = ids(l);
			refreshPlayers();
		});
		lobby.addIgnoreListChangeListener(l -> {
			fIgnored = ids(l);
			refreshPlayers();
		});
		lobby.getInvitationClient().addListener(this);
		// Sets the status line and chat targets once, before any table report.
		updateTableStatus();
	}

	private String login() {
		// Compared with player names ignoring case everywhere in this view.
		return fLobby.getConnectedUser().getLogin();
	}

	// ------------------------------------------------------------------ what the lobby reports

	public void tableChanged(int nbTables, boolean open, List<PBGame.Table> tables,
			List<PBLobby.LobbyClient> clients) {
		// The user is left out of fOthers by a case-insensitive name match, so the private-message
		// list never offers the user.
		replace(fTables, tables);
		replace(fPlayers, clients);
		List<PBGame.Client> others = new ArrayList<PBGame.Client>();
		for (PBLobby.LobbyClient c : clients) {
			if (!c.getClient().getPlayer().getName().equalsIgnoreCase(login())) {
				others.add(c.getClient());
			}
		}
		replace(fOthers, others);
		updateTableStatus();
	}

	private static <E> void replace(EventList<E> list, List<E> with) {
		// The write lock keeps readers such as getClientName from seeing a half-replaced list.
		list.getReadWriteLock().writeLock().lock();
		try {
			// With false, elements equal in both lists stay put and fire no update; only the
			// differences are inserted or removed.
			GlazedLists.replaceAll(list, with, false);
		} finally {
			list.getReadWriteLock().writeLock().unlock();
		}
	}

	private static Set<Integer> ids(ContactList l) {
		Set<Integer> ids = new HashSet<Integer>();
		// Used for both the buddy and the ignore list; only the buddy ids are kept.
		for (Enumeration<BuddyList.Buddy> e = l.elements(); e.hasMoreElements();) {
			ids.add(e.nextElement().getBuddyId());
		}
		return ids;
	}

	/**
	 * The status column follows the buddy and ignore lists: every row is told it changed.
	 */
	private void refreshPlayers() {
		// Setting each row to itself fires an update per row, so the filters and renderers re-read
		// column 0 with the new id sets. The list's contents do not change.
		fPlayers.getReadWriteLock().writeLock().lock();
		try {
			for (int i = 0; i < fPlayers.size(); i++) {
				fPlayers.set(i, fPlayers.get(i));
			}
		} finally {
			fPlayers.getReadWriteLock().writeLock().unlock();
		}
	}

	/**
	 * Someone invites the user: a yes/no question, whose answer goes back to the server. The
	 * invitation the user sent comes back too, kept so that it can be cancelled.
	 */
	public void invitationReceived(final PBGame.Invitation invitation) {
		// The inviter's copy: stored under the lower-cased invitee name, replacing any earlier
		// open invitation to the same player, and no question is asked.
		if (invitation.getInviter().getName().equalsIgnoreCase(login())) {
			synchronized (fSent) {
				fSent.put(invitation.getInvitee().getName().toLowerCase(), invitation);
			}
			return;
		}
		// Set before the dialog opens so a cancel arriving while it shows can find and close it;
		// the answer clears it first.
		fAsked = invitation;
		yesno(getString("invitation.title"),
				format(getString("invitation.text"), new Object[] { invitation.getInviter().getName() }),
				yes -> {
					fAsked = null;
					if (yes) {
						fLobby.getInvitationClient().acceptInvitation(invitation);
					} else {
						fLobby.getInvitationClient().denyInvitation(invitation);
					}
				});
	}

	public void invitationCancelled(PBGame.Invitation invitation) {
		// Read once into a local so the null test and the id comparison see the same invitation.
		// The cancel notice is shown even when no question was open.
		PBGame.Invitation asked = fAsked;
		if (asked != null && asked.getId() == invitation.getId()) {
			fAsked = null;
			killDialog();
		}
		fLobby.getController().help("invitation.cancelled", new Object[] { invitation.getInviter().getName() });
	}

	public void invitationDenied(PBGame.Invitation invitation) {
		// Drops the invitation from fSent, so the menu offers Invite again.
		sent(invitation);
		fLobby.getController().help("invitation.denied", new Object[] { invitation.getInvitee().getName() });
	}

	/**
	 * Both sides join the table the server gives, unless the user already sits at it.
	 */
	public void invitationAccepted(PBGame.Invitation invitation, int tableId, String pwd) {
		// Only the inviter holds the invitation in fSent, so only that side gets the accepted
		// notice. Both sides then join. Example: a user already at table 7 given table 7 does not
		// select it again.
		if (sent(invitation)) {
			fLobby.getController().help("invitation.accepted", new Object[] { invitation.getInvitee().getName() });
		}
		TableGame game = currentTable();
		if (game == null || game.getTableId() != tableId) {
			fLobby.selectTable(tableId, pwd, PREFERENCES);
		}
	}

	/**
	 * Forgets an invitation the user sent.
	 *
	 * @return true if it was the user's
	 */
	private boolean sent(PBGame.Invitation invitation) {
		synchronized (fSent) {
			// Uses the same lower-cased invitee key as invitationReceived and playerMenu.
			return fSent.remove(invitation.getInvitee().getName().toLowerCase()) != null;
		}
	}

	// ------------------------------------------------------------------ what the controller shows

	/**
	 * Adds a line to the chat shown.
	 */
	public void addChatLine(String line) {
		ChatContent content = ((ChatControl) getControlByName("chat")).getContent();
		// A null or empty line is not added, but the view still repaints.
		if (content != null && line != null && !line.isEmpty()) {
			content.add(line);
		}
		repaint();
	}

	/**
	 * Opens "alert.title.<id>" / "alert.text.<id>" and returns at once.
	 */
	public void alertNoWait(int alertId, Object[] args) {
		internalAlert(alertId, args, null);
	}

	/**
	 * Shows a title and a text in the "info" dialog until its close button.
	 */
	public void showInfo(String title, String text) {
		((TextControl) getControlByName("infotitle")).setText(title);
		((TextControl) getControlByName("infotext")).setText(text);
		openDialog("info");
	}

	/**
	 * @return the name of the lobby user with that client id, or null
	 */
	public String getClientName(int clientId) {
		// Held for the whole scan; the first player with that id wins.
		fPlayers.getReadWriteLock().readLock().lock();
		try {
			for (PBLobby.LobbyClient c : fPlayers) {
				if (c.getClient().getId() == clientId) {
					return c.getClient().getPlayer().getName();
				}
			}
			return null;
		} finally {
			fPlayers.getReadWriteLock().readLock().unlock();
		}
	}

	private TableGame currentTable() {
		// A null result means the user is in the lobby; every table-dependent choice in this view
		// tests it.
		if (fLobby.getGame() instanceof TableGame && ((TableGame) fLobby.getGame()).isAtTable()) {
			return (TableGame) fLobby.getGame();
		}
		return null;
	}

	/**
	 * The status line (which table, as what) and the resume button, which shows while the user
	 * has a game to resume and is at no table.
	 */
	public void updateTableStatus() {
		TableGame game = currentTable();
		String status;
		if (game == null) {
			status = getString("status.lobby");
		} else {
			String name = game.getTableName();
			if (name == null || name.isEmpty()) {
				// Falls back to the table list, and then to "#" and the id: table 12 with no name
				// and no row reads "#12".
				name = tableName(game.getTableId());
			}
			// The role key is the lower-cased enum name, so Role.LEADER reads role.leader.
			status = format(getString("status.table"),
					new Object[] { name, getString("role." + game.getRole().name().toLowerCase()) });
		}
		((TextControl) getControlByName("status")).setText(status);
		// No private messages at a table; back in the lobby they reach the other players again.
		if (game == null) {
			fChat.setPlayersList(fOthers);
		} else {
			fChat.preventPrivateMessages();
		}
		// Recomputed on every call, so the button appears again as soon as the user leaves a table
		// while resumable.
		getControlByName("resume").setVisible(game == null && fLobby.getConnectedUser().isResumable());
		repaint();
	}

	private String tableName(int tableId) {
		fTables.getReadWriteLock().readLock().lock();
		try {
			for (PBGame.Table t : fTables) {
				if (t.getId() == tableId) {
					return t.getName();
				}
			}
			return "#" + tableId;
		} finally {
			fTables.getReadWriteLock().readLock().unlock();
		}
	}

	// ------------------------------------------------------------------ what the user does

	@Override
	public void actionPerformed(Object source, String command, InputEvent event) {
		switch (command) {
		case "create":
			// The password field's text goes with the new table whatever it holds, empty included.
			fLobby.createTable(PBRequest.TableRequest.GameDetail.newBuilder().setPassword(password()).build(),
					PBGame.GameData.getDefaultInstance(), PREFERENCES);
			break;
		case "join":
			// Join and observe act only when exactly one table row is selected.
			PBGame.Table table = selectedTable();
			if (table != null) {
				// The password field is sent only to a table that has a password.
				fLobby.selectTable(table.getId(), table.getLocked() ? password() : null, PREFERENCES);
			}
			break;
		case "observe":
			table = selectedTable();
			if (table != null) {
				fLobby.observeTable(table.getId());
			}
			break;
		case "resume":
			fLobby.resurrectNow(PREFERENCES);
			break;
		case "visibility":
			// The source is the visibility button; its state after the click is what is sent.
			fLobby.sendVisibility(((ButtonControl) source).getState());
			break;
		case "language":
			// The source is the chosen item of the combo's popup; the combo holds the choice.
			fLanguage.changed(((ComboBoxControl) getControlByName("language")).getSelectedIndex());
			break;
		case "chat.send":
		case "chat.up":
		case "chat.down":
			fChat.actionPerformed(source, command, event);
			break;
		case "info.close":
			closeDialog("info");
			break;
		case "player.menu":
			// Disabled items, such as kick when it does not apply, do nothing when clicked.
			if (source instanceof Popup.Label && ((Popup.Label) source).isEnabled()) {
				Popup.Label item = (Popup.Label) source;
				playerAction(item.getCode(), (PBLobby.LobbyClient) item.getReference());
			}
			break;
		default:
			super.actionPerformed(source, command, event);
		}
	}

	private String password() {
		return ((TextFieldControl) getControlByName("password")).getText();
	}

	private PBGame.Table selectedTable() {
		Object[] selected = fTableList.getSelectedObjects();
		// Null unless exactly one row is selected.
		return selected.length == 1 ? (PBGame.Table) selected[0] : null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// A key goes to the chat field only when no other text field takes it.
		if (!(focusedControl() instanceof TextFieldControl)) {
			// The chat handler sees the key first; the base view still handles every key
			// afterwards.
			fChat.keyPressed(e);
		}
		super.keyPressed(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Recorded before the base handling, which may double-click the list and open the menu at
		// this point.
		fLastPress = e.getPoint();
		super.mousePressed(e);
	}

	/**
	 * The menu of a player other than the user, under the last press.
	 */
	void showPlayerMenu(final PBLobby.LobbyClient who) {
		// The user's own row opens no menu.
		if (who.getClient().getPlayer().getName().equalsIgnoreCase(login())) {
			return;
		}
		final Vector<Popup.Item> items = playerMenu(who);
		Popup popup = createPopup();
		popup.setAction("player.menu");
		// Serves the same item vector as content and actions. fSelected tracks the highlighted
		// item, -1 for none, and is reset on release.
		popup.setController(new Popup.PopupContent() {
			private int fSelected = -1;

			public Vector<Popup.Item> getContent(Object source) {
				return items;
			}

			public Vector<Popup.Item> getAction() {
				return items;
			}

			public int getSelected() {
				return fSelected;
			}

			public void setSelected(int i) {
				fSelected = i;
			}

			public void contentRelease() {
				fSelected = -1;
			}
		}, who);
		Rectangle list = fPlayerList.getBounds();
		// With no press recorded yet the menu opens at the player list's top-left corner.
		Point at = fLastPress != null ? fLastPress : new Point(list.x, list.y);
		showPopup(popup, at.x, at.y, 0, Popup.BELOW);
		setPopupController(this::clearPopup);
	}

	/**
	 * The items of a player's menu; each names its action by its code and the player by its
	 * reference. Kick is enabled only at a table the user leads, on a player sitting at it.
	 */
	Vector<Popup.Item> playerMenu(PBLobby.LobbyClient who) {
		PBGame.Player p = who.getClient().getPlayer();
		Vector<Popup.Item> items = new Vector<Popup.Item>();
		// The add or remove label is chosen from the lists' state when the menu opens;
		// playerAction checks it again on click.
		items.add(new Popup.Label(getString(fLobby.buddyExists(p.getWWWId()) ? "menu.buddy.remove" : "menu.buddy.add"),
				MENU_BUDDY, who));
		items.add(new Popup.Label(getString(fLobby.ignoreExists(p.getWWWId()) ? "menu.ignore.remove" : "menu.ignore.add"),
				MENU_IGNORE, who));
		items.add(new Popup.Label(getString("menu.ring"), MENU_RING, who));
		items.add(new Popup.Label(getString("menu.info"), MENU_INFO, who));
		boolean invited;
		// Read under the fSent monitor, since invitation callbacks change fSent from other
		// threads.
		synchronized (fSent) {
			invited = fSent.containsKey(p.getName().toLowerCase());
		}
		items.add(new Popup.Label(getString(invited ? "menu.invite.cancel" : "menu.invite"), MENU_INVITE, who));
		items.add(new Popup.Label(getString("menu.pm"), MENU_PM, who));
		Popup.Label kick = new Popup.Label(getString("menu.kick"), MENU_KICK, who);
		TableGame game = currentTable();
		// Example: a leader at a table gets kick enabled for a player seated there; in the lobby
		// or as any other role it stays disabled.
		kick.setEnabled(game != null && game.getRole() == TableGame.Role.LEADER && game.findPlayer(p.getName()) != null);
		items.add(kick);
		return items;
	}

	void playerAction(int code, PBLobby.LobbyClient who) {
		PBGame.Client client = who.getClient();
		PBGame.Player p = client.getPlayer();
		switch (code) {
		case MENU_BUDDY:
			if (fLobby.buddyExists(p.getWWWId())) {
				// Removal needs the stored buddy entry, so it is looked up by the player's website
				// id first.
				fLobby.removeBuddy(fLobby.getBuddy(p.getWWWId()));
			} else {
				fLobby.addBuddy(p.getWWWId(), p.getName());
			}
			break;
		case MENU_IGNORE:
			if (fLobby.ignoreExists(p.getWWWId())) {
				fLobby.removeIgnore(fLobby.getIgnoredClient().findByUserID(p.getWWWId()));
			} else {
				fLobby.addIgnore(p.getWWWId(), p.getName());
			}
			break;
		case MENU_RING:
			fLobby.ring(client.getId());
			break;
		case MENU_INFO:
			fLobby.askForPlayerInfo(client.getId());
			break;
		case MENU_INVITE:
			PBGame.Invitation sent;
			synchronized (fSent) {
				// Taking the invitation out of fSent decides the toggle atomically: if one was
				// open it is cancelled, otherwise a new one is sent.
				sent = fSent.remove(p.getName().toLowerCase());
			}
			if (sent != null) {
				fLobby.getInvitationClient().cancelInvitation(sent);
			} else {
				TableGame game = currentTable();
				// The invitation carries the current table's game data, or the default data when
				// the user is in the lobby.
				fLobby.getInvitationClient().sendInvitation(p,
						game != null ? game.getGameData() : PBGame.GameData.getDefaultInstance());
			}
			break;
		case MENU_PM:
			TextFieldControl field = (TextFieldControl) getControlByName("chattext");
			// Prefills a private-message command with the player's name and a trailing space, and
			// moves the caret to the end so the user types the text next.
			field.setText("/pm @" + p.getName() + " ");
			field.end();
			setFocus(field);
			break;
		case MENU_KICK:
			TableGame game = currentTable();
			// The player must still be found at the current table when the item is clicked;
			// otherwise nothing is sent.
			Player player = game == null ? null : game.findPlayer(p.getName());
			if (player != null) {
				fLobby.kick(player);
			}
			break;
		}
	}

	// ------------------------------------------------------------------ the two lists' columns

	/** Name, players and a mark for a password. */
	private class TablesFormat implements TableFormat<PBGame.Table>, DOWTableFormat {
		/**
		 * Indexed by column 0 to 2; any other column throws.
		 */
		private final int[] fSizes = { 35, 50, 15 };

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			return getString("tables.column." + column);
		}

		/**
		 * Column 1 joins the player names with ", ". The default branch covers column 2 and any
		 * higher index.
		 */
		public Object getColumnValue(PBGame.Table t, int column) {
			switch (column) {
			case 0:
				return t.getName();
			case 1:
				StringBuilder names = new StringBuilder();
				for (PBGame.Player p : t.getPlayersList()) {
					names.append(names.length() > 0 ? ", " : "").append(p.getName());
				}
				return names.toString();
			default:
				return t.getLocked() ? getString("tables.locked") : "";
			}
		}

		public int getColumnSize(int column) {
			return fSizes[column];
		}

		public int getMinColumnSize(int column) {
			return 20;
		}

		public EventListModel.Orientation getColumnOrientation(int column) {
			return EventListModel.Orientation.LEFT;
		}
	}

	/** Buddy or ignored status, the player and karma. */
	private class PlayersFormat implements TableFormat<PBLobby.LobbyClient>, DOWTableFormat {
		private final int[] fSizes = { 10, 65, 25 };

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			return getString("players.column." + column);
		}

		public Object getColumnValue(PBLobby.LobbyClient c, int column) {
			PBGame.Player p = c.getClient().getPlayer();
			switch (column) {
			case 0:
				// Ignored wins over buddy, so a player in both lists shows IGNORED. The sets are
				// the snapshots the list listeners last stored.
				return fIgnored.contains(p.getWWWId()) ? PlayerBuddyStatus.IGNORED
						: fBuddies.contains(p.getWWWId()) ? PlayerBuddyStatus.BUDDY : PlayerBuddyStatus.NONE;
			case 1:
				// The Player itself, not a string, so PlayerCellRenderer can draw from its fields.
				return p;
			default:
				return p.getKarma();
			}
		}

		public int getColumnSize(int column) {
			return fSizes[column];
		}

		public int getMinColumnSize(int column) {
			return 20;
		}

		public EventListModel.Orientation getColumnOrientation(int column) {
			return EventListModel.Orientation.LEFT;
		}
	}
}
