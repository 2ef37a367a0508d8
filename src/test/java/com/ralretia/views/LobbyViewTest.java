/*
 * Runs a GameServer on the loopback address with three users and logs real clients in over
 * sockets, each getting a headless LobbyView. Tests drive a view the way its controls would, by
 * setting text fields and calling actionPerformed with a control's action, and read back the
 * status text, list models, chat lines and the fields of the view's BareDialogManager. Replies
 * cross the network on other threads, so every check that depends on the server goes through
 * await, which polls; checks without await read answers the view gives as soon as the action
 * returns.
 */
package com.ralretia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralretia.application.Lobby;
import com.ralretia.client.Login;
import com.ralretia.client.NetworkLayer;
import com.ralretia.client.OnlineClientImpl;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.login.UserCredentials;
import com.ralretia.standin.gameserver.GameServer;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatContent;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.ComboBoxControl;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.SolidRectangleControlUI;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Users logged in to the stand-in game server, each with the lobby view Lobby.open gives, built
 * headless and driven through its controls' actions: what each sees comes from LobbyClient, the
 * program's controller and the view.
 */
public class LobbyViewTest {

	/**
	 * The same password hash for every user, so each logs in with "secret".
	 */
	private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a"; // md5("secret")

	/**
	 * Each test fails after 60 s rather than hanging on a reply that never comes.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private GameServer fServer;
	/**
	 * Disconnected in stop, in the order they were opened.
	 */
	private final List<OnlineClientImpl> fClients = new ArrayList<OnlineClientImpl>();
	/**
	 * Kept so a test can cut a client's connection from below; index 0 belongs to the first view
	 * opened.
	 */
	private final List<Socket> fSockets = new ArrayList<Socket>();

	/** Files from the class path, English, no skin, no images, no bell. */
	@BeforeClass
	public static void platform() {
		// Installed before any view is built, so text is measured with fixed-width characters.
		FixedWidthFont.install();
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(LobbyViewTest.class.getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "loadProperties":
						UIProperties p = new UIProperties();
						// The stream is closed after loading; a missing file leaves the properties
						// empty.
						try (InputStream in = LobbyViewTest.class.getResourceAsStream("/" + args[0])) {
							if (in != null) {
								p.load(in, "UTF-8");
							}
						}
						return p;
					case "getLocaleString":
						return "en";
					default:
						// Every other service answers false or null.
						return method.getReturnType() == boolean.class ? false : null;
					}
				}));
	}

	@Before
	public void start() throws Exception {
		// A new server for each test, so users, tables and mutes never carry over from one test to
		// the next.
		fServer = new GameServer(10, com.ralretia.game.ProtocolVersion.getInstance().getProtocolVersion(), 0);
		fServer.addUser("alice", SECRET_MD5, 0, 85);
		fServer.addUser("bob", SECRET_MD5, 1, 30);
		fServer.addUser("carol", SECRET_MD5, 0, 50);
		// Started on the loopback address; clients connect on the port getPort reports.
		fServer.start(InetAddress.getLoopbackAddress(), 0);
	}

	@After
	public void stop() throws Exception {
		// The clients go first, then the server.
		for (OnlineClientImpl c : fClients) {
			c.disconnect();
		}
		fServer.stop();
	}

	private LobbyView open(String login) throws Exception {
		// The socket goes to the client's NetworkLayer and is also kept in fSockets.
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), fServer.getPort());
		OnlineClientImpl client = new OnlineClientImpl(new NetworkLayer(socket), "localhost", fServer.getPort());
		fSockets.add(socket);
		fClients.add(client);
		// Logs in with the plain password and hands the result to Lobby.open, which builds the
		// view.
		LobbyView view = Lobby.open(client, Login.login(client, new UserCredentials(login, "secret"),
				new UserAgent("test", "1"), "LobbyViewTest"), null, null);
		// Each view its own chat, not the one the program's views share
		((ChatControl) view.getControlByName("chat")).setContent(new ChatContent(100));
		return view;
	}

	/**
	 * Polls up to 500 times, 10 ms apart, about 5 s in all, then fails with what as the message.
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

	// ------------------------------------------------------------------ reading and driving a view

	private static List<Object> column(LobbyView v, String list, int column) {
		EventListModel<?> model = ((EventListControl) v.getControlByName(list)).getModel();
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object value = model.getValueAt(row, column);
			// Player cells become names, so a column compares with strings.
			values.add(value instanceof PBGame.Player ? ((PBGame.Player) value).getName() : value);
		}
		return values;
	}

	/** The row of that player (or table) name, or -1. */
	private static int row(LobbyView v, String list, String name) {
		// Player names sit in column 1, with the buddy status in column 0; table names sit in
		// column 0. indexOf gives -1 when the name is absent.
		return column(v, list, list.equals("players") ? 1 : 0).indexOf(name);
	}

	private static String text(LobbyView v, String control) {
		return ((TextControl) v.getControlByName(control)).getText();
	}

	private static boolean chatHas(LobbyView v, String line) {
		for (String l : ((ChatControl) v.getControlByName("chat")).getContent()) {
			if (l.equals(line)) {
				return true;
			}
		}
		return false;
	}

	private static void type(LobbyView v, String field, String text) {
		TextFieldControl f = (TextFieldControl) v.getControlByName(field);
		f.setText(text);
		// setText then fireText, so the view hears the new text.
		f.fireText();
	}

	private static void say(LobbyView v, String text) {
		type(v, "chattext", text);
		// Fills the chat field, then sends it as the send button does.
		v.actionPerformed(v.getControlByName("send"), "chat.send", null);
	}

	private static void press(LobbyView v, String button) {
		// Each button is pressed with its own action name, as a click would send it.
		v.actionPerformed(v.getControlByName(button), v.getControlByName(button).action(), null);
	}

	/**
	 * An absent table gives row -1.
	 */
	private static void selectTable(LobbyView v, String name) {
		((EventListControl) v.getControlByName("tables")).select(row(v, "tables", name));
	}

	private static Popup.Label menuItem(LobbyView v, String player, int code) {
		EventListModel<?> model = ((EventListControl) v.getControlByName("players")).getModel();
		// The menu is built anew on each call from the player's LobbyClient row, so an item's
		// enabled state and label follow the view's current state.
		for (Popup.Item item : v.playerMenu((PBLobby.LobbyClient) model.getElementAt(row(v, "players", player)))) {
			if (((Popup.Label) item).getCode() == code) {
				return (Popup.Label) item;
			}
		}
		// No item has that code; the error carries the code.
		throw new AssertionError(code);
	}

	/** Chooses an item of a player's menu, as a click on it in the popup does. */
	private static void menu(LobbyView v, String player, int code) {
		// The item itself is the source and "player.menu" is the action.
		v.actionPerformed(menuItem(v, player, code), "player.menu", null);
	}

	private static String alertTitle(LobbyView v) {
		BareDialogManager dialogs = (BareDialogManager) v.fDialogManager;
		// Null while no alert is shown, so await can wait for one by its title.
		return dialogs.fAlert ? dialogs.fAlertTitle : null;
	}

	private static String question(LobbyView v) {
		BareDialogManager dialogs = (BareDialogManager) v.fDialogManager;
		// Null while no yes/no question is shown.
		return dialogs.fYesno ? dialogs.fYesnoText : null;
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void aTableWithAPasswordIsListedJoinedAndItsLeaderKicks() throws Exception {
		LobbyView alice = open("alice");
		LobbyView bob = open("bob");
		await("each sees the other", () -> row(alice, "players", "bob") >= 0 && row(bob, "players", "alice") >= 0);
		// The status text before any table is joined.
		assertEquals("In the lobby", text(alice, "status"));
		assertTrue(alice.getControlByName("background").getControlUI() instanceof SolidRectangleControlUI);

		// A letter typed into the password field stays there, not in the chat field
		TextFieldControl password = (TextFieldControl) alice.getControlByName("password");
		alice.setFocus(password);
		// Key code 'P' with the character 'p' and no modifiers.
		alice.keyPressed(new KeyEvent(alice, 401, 0, 0, 'P', 'p'));
		assertSame(password, alice.focusedControl());
		type(alice, "password", "pw");
		// The table is created with the password typed above.
		press(alice, "create");
		await("alice leads her table", () -> "At table alice as leader".equals(text(alice, "status")));
		// Column 2 of the tables list reads "yes" for a table with a password.
		await("bob sees it locked", () -> row(bob, "tables", "alice") >= 0
				&& "yes".equals(column(bob, "tables", 2).get(row(bob, "tables", "alice"))));

		selectTable(bob, "alice");
		type(bob, "password", "guess");
		press(bob, "join");
		// A join with the wrong password comes back from the server as an alert with this title.
		await("the server's error shows as an alert", () -> "Wrong password".equals(alertTitle(bob)));
		assertNotNull("its text is drawn", ((BareDialogManager) bob.fDialogManager).fAlertForeColor);
		// Closes the alert; the source may be null.
		bob.actionPerformed(null, "alert.ok", null);

		type(bob, "password", "pw");
		press(bob, "join");
		await("bob sits", () -> "At table alice as player".equals(text(bob, "status")));
		say(bob, "/pm @alice psst");
		// Checked without await: the line is there as soon as say returns.
		assertTrue(chatHas(bob, "No private messages during a game."));
		// Column 1 lists the players at a table, joined by ", ".
		await("both listed at it", () -> "alice, bob".equals(column(bob, "tables", 1).get(row(bob, "tables", "alice"))));

		// Kick is enabled only once the leader's game knows the new player.
		await("alice's game knows bob", () -> menuItem(alice, "bob", LobbyView.MENU_KICK).isEnabled());
		menu(alice, "bob", LobbyView.MENU_KICK);
		await("bob is put out", () -> "Kicked out".equals(alertTitle(bob)) && "In the lobby".equals(text(bob, "status")));
		await("alice sits alone", () -> "alice".equals(column(alice, "tables", 1).get(row(alice, "tables", "alice"))));
		// With no one to kick, the item is disabled again.
		assertFalse(menuItem(alice, "bob", LobbyView.MENU_KICK).isEnabled());
		say(bob, "/pm @alice back");
		// Back in the lobby the same command goes through, and the line carries the lobby tag.
		await("back in the lobby, his private message reaches her", () -> chatHas(alice, "[lobby] bob: %r@alice: back"));
	}

	@Test
	public void aTableIsObservedAndResumedAfterItsPlayerDrops() throws Exception {
		LobbyView alice = open("alice");
		LobbyView bob = open("bob");
		// A table without a password.
		press(alice, "create");
		await("bob sees the table", () -> row(bob, "tables", "alice") >= 0);
		selectTable(bob, "alice");
		// Joins as an observer.
		press(bob, "observe");
		await("bob observes", () -> "At table alice as observer".equals(text(bob, "status")));
		// Table chat, through the game
		say(alice, "welcome");
		// Lines from the table chat carry the "[table]" tag.
		await("the observer reads it", () -> chatHas(bob, "[table] alice: welcome"));

		// Alice's connection is lost: her seat is kept
		fSockets.get(0).shutdownOutput();
		await("alice is told", () -> "Connection lost".equals(alertTitle(alice)));

		// A new login for the same user, on a new socket and view.
		LobbyView again = open("alice");
		await("she can resume", () -> again.getControlByName("resume").isVisible());
		press(again, "resume");
		await("she plays on", () -> "At table alice as player (resumed game)".equals(text(again, "status")));
		// The button hides once the game is resumed.
		assertFalse(again.getControlByName("resume").isVisible());
	}

	@Test
	public void chatAndPrivateMessagesReachOnlyWhomTheyShould() throws Exception {
		LobbyView alice = open("alice");
		LobbyView bob = open("bob");
		LobbyView carol = open("carol");
		// Waits until the first view lists both of the others.
		await("all listed", () -> row(alice, "players", "bob") >= 0 && row(alice, "players", "carol") >= 0);

		say(alice, "hello bob");
		// Sent a second time at once: shown to alice, not sent
		say(alice, "hello again");
		// The third user reads it without highlighting.
		await("the room reads it", () -> chatHas(carol, "alice: hello bob"));
		// Bob's name in the text is highlighted for him
		await("bob reads it", () -> chatHas(bob, "alice: %rhello bob"));
		// Both lines show locally, though only the first is sent.
		assertTrue(chatHas(alice, "alice: hello bob") && chatHas(alice, "alice: hello again"));

		// Waits 800 ms so the next line is not held back as "hello again" was.
		Thread.sleep(800);
		say(alice, "/pm @bob psst");
		await("bob reads the private message", () -> chatHas(bob, "alice: %r@bob: psst"));
		say(alice, "/pm @dave hi");
		// An unknown name is answered locally, with no await.
		assertTrue(chatHas(alice, "No player to send \"/pm @dave hi\" to."));

		// Muted on the server; the wait lets the next line be sent.
		fServer.mute("alice");
		Thread.sleep(800);
		say(alice, "still here");
		await("alice is told she is muted", () -> chatHas(alice, "You are muted."));
		await("the others too", () -> chatHas(bob, "alice is muted.") && chatHas(carol, "alice is muted."));
		// The third user never got the held line or the private message in either form.
		assertFalse(chatHas(carol, "alice: hello again") || chatHas(carol, "alice: %r@bob: psst") || chatHas(carol, "alice: @bob: psst"));
	}

	@Test
	public void playersAreFilteredMarkedRungAndShownAndCanHide() throws Exception {
		LobbyView alice = open("alice");
		LobbyView bob = open("bob");
		await("listed", () -> row(alice, "players", "bob") >= 0);

		type(alice, "playerfilter", "bo");
		// The filter "bo" matches only bob's name.
		assertEquals("[bob]", column(alice, "players", 1).toString());
		// An empty filter shows every player again.
		type(alice, "playerfilter", "");
		ComboBoxControl language = (ComboBoxControl) alice.getControlByName("language");
		// The popup's chosen item is the action's source
		language.setSelected(2); // French
		alice.actionPerformed(language.getSelectedLabel(), "language", null);
		// With French chosen only bob is listed; the next lines set the choice back to item 0.
		assertEquals("[bob]", column(alice, "players", 1).toString());
		language.setSelected(0);
		alice.actionPerformed(language.getSelectedLabel(), "language", null);

		menu(alice, "bob", LobbyView.MENU_BUDDY);
		// Column 0 holds the buddy status.
		await("a buddy", () -> column(alice, "players", 0).get(row(alice, "players", "bob")) == PlayerBuddyStatus.BUDDY);
		menu(alice, "bob", LobbyView.MENU_IGNORE);
		// Ignoring replaces the buddy mark.
		await("ignored", () -> column(alice, "players", 0).get(row(alice, "players", "bob")) == PlayerBuddyStatus.IGNORED);
		menu(alice, "bob", LobbyView.MENU_IGNORE);
		menu(alice, "bob", LobbyView.MENU_BUDDY);
		// Choosing ignore and then buddy again ends with no mark; the wait comes only after both.
		await("neither", () -> column(alice, "players", 0).get(row(alice, "players", "bob")) == PlayerBuddyStatus.NONE);

		menu(alice, "bob", LobbyView.MENU_RING);
		// A ring reaches the rung player's chat.
		await("bob's ring", () -> chatHas(bob, "alice rings you."));
		menu(alice, "bob", LobbyView.MENU_INFO);
		await("bob's info", () -> alice.getControlByName("infotext").isVisible());
		// The info line shows the account, the language and the karma as bullet characters.
		assertEquals("bob (account 2), language: French, karma: \u2022\u2022", text(alice, "infotext"));
		press(alice, "infoclose");
		// infoclose hides the text at once, with no await.
		assertFalse(alice.getControlByName("infotext").isVisible());

		ButtonControl visible = (ButtonControl) bob.getControlByName("visibility");
		visible.setState(false);
		// The button's state is set before its action is sent, as a click would leave it; a hidden
		// player drops out of the others' lists.
		bob.actionPerformed(visible, "visibility", null);
		await("bob is hidden", () -> row(alice, "players", "bob") < 0);
	}

	@Test
	public void invitationsAreDeniedCancelledAndAccepted() throws Exception {
		LobbyView alice = open("alice");
		LobbyView bob = open("bob");
		await("listed", () -> row(alice, "players", "bob") >= 0);
		// The question text the invited user sees.
		String asked = "alice invites you to a game. Do you accept?";

		menu(alice, "bob", LobbyView.MENU_INVITE);
		await("bob is asked", () -> asked.equals(question(bob)));
		assertNotNull("its text is drawn", ((BareDialogManager) bob.fDialogManager).fYesnoForeColor);
		// Declines with the no button's action.
		bob.actionPerformed(null, "yesno.no", null);
		await("alice is told", () -> chatHas(alice, "bob declined your invitation."));

		menu(alice, "bob", LobbyView.MENU_INVITE);
		await("bob is asked again", () -> asked.equals(question(bob)));
		// While an invitation is pending, the same menu item reads "Cancel the invitation", and
		// choosing it again cancels.
		await("alice can cancel", () -> "Cancel the invitation".equals(menuItem(alice, "bob", LobbyView.MENU_INVITE).getItem()));
		menu(alice, "bob", LobbyView.MENU_INVITE);
		await("bob is told", () -> chatHas(bob, "alice cancelled the invitation."));
		// Checked after the chat line arrives; by then the question has closed.
		assertNull("his question closes", question(bob));

		menu(alice, "bob", LobbyView.MENU_INVITE);
		await("bob is asked a third time", () -> asked.equals(question(bob)));
		// Accepting seats both users at a new table named after the inviter.
		bob.actionPerformed(null, "yesno.yes", null);
		// Whoever the server seats first leads
		await("both at alice's new table", () -> text(alice, "status").startsWith("At table alice as ")
				&& text(bob, "status").startsWith("At table alice as "));
	}
}
