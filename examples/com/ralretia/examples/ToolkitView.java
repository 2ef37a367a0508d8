/*
 * Builds a demonstration screen: nearly every control comes from the UI file and is looked up by
 * name, then given listeners or models. Every control action goes through one dispatcher, which
 * updates a status line. actionPerformed splits actions by prefix: "anim." goes to animate, "vk."
 * goes to type, and the rest go to a switch. Afterwards the current sub-view, if any, and then the
 * superclass see the same action. Inner classes supply the popup content, the event-list columns,
 * hover tooltips, the virtual keyboard, a sub-view, the sprite run and a drag and drop pair, and
 * they share the view's fields fTypedInto, fMenuSelected and fSprite.
 */
package com.ralretia.examples;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.applet.Sprite;
import com.ralretia.application.ControlFactory;
import com.ralretia.application.ControlFactoryImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.ImageControlAnimations;
import com.ralretia.ui.animations.targets.ControlGroupVisible;
import com.ralretia.ui.animations.targets.HideGroupAfterAnimation;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Checkbox;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.HttpImageControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.ImageNumberTextControl;
import com.ralretia.ui.controls.ListControl;
import com.ralretia.ui.controls.ListSelectionModel;
import com.ralretia.ui.controls.PixmapUI;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.SpinnerControl;
import com.ralretia.ui.controls.StaticListControl;
import com.ralretia.ui.controls.SubView;
import com.ralretia.ui.controls.TableComparatorChooser;
import com.ralretia.ui.controls.TextAreaControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.ui.controls.TooltipControl;
import com.ralretia.ui.controls.VirtualKeyboard;
import com.ralretia.ui.controls.VirtualKeyboardManager;
import com.ralretia.ui.renderers.IconList;
import com.ralretia.ui.renderers.IconListCellRenderer;
import com.ralretia.ui.renderers.PlayerCellRenderer;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;
import com.ralretia.views.ChatContentStore;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.KarmaCellRenderer;
import com.ralretia.views.PlayerBuddyStatus;
import com.ralretia.views.PlayerBuddyStatusCellRenderer;
import com.ralretia.views.TooltipController;
import com.ralretia.views.View;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.SpinnerNumberModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The toolkit example's screen, built from ToolkitViewui.properties and ToolkitViewmsg.properties:
 * every control type of the control factory, every control UI and cell renderer, tooltips, a popup
 * menu, a virtual keyboard, a sub-view, drag and drop, a sprite, the dialogs and one button per
 * animation kind. The last action shows in the status line.
 */
public class ToolkitView extends AbstractView implements Popup.PopupContent {

	private static final Logger log = LoggerFactory.getLogger(ToolkitView.class);

	/**
	 * Fixed view size; ToolkitExample writes it into the window settings, and the tooltip
	 * placement clamps against WIDTH.
	 */
	public static final int WIDTH = 1024, HEIGHT = 768;

	/** Runs across the bottom of the screen when the sprite button is pressed. */
	Sprite fSprite;

	/**
	 * Popup items, built once in the constructor and handed to the popup unchanged each time it
	 * opens.
	 */
	private final Vector<Popup.Item> fMenu = new Vector<Popup.Item>();
	/**
	 * Index of the highlighted menu item, -1 for none; reset on each opening and set by the popup
	 * through setSelected.
	 */
	private int fMenuSelected = -1;
	/**
	 * Control that the virtual keys type into; set and cleared by Keyboard, and while it is null
	 * the virtual keys do nothing.
	 */
	private Control fTypedInto;

	public ToolkitView() {
		super(WIDTH, HEIGHT);
		// Replaces the inherited tooltip controller with HoverTooltips, which shows the view's own
		// "tooltip" control.
		tooltipController = new HoverTooltips();
		for (String item : new String[] { "Cut", "Copy", "Paste" }) {
			fMenu.add(new Popup.Label(item));
		}
		// A separator and then a check item; the cast on the next line relies on the check item
		// being the element added last.
		fMenu.add(new Popup.Separator());
		fMenu.add(new Popup.CheckItem("Checked", 0, null));
		((Popup.CheckItem) fMenu.lastElement()).setState(true);
	}

	/**
	 * The program's control factory, plus the two controls of the drag and drop example.
	 */
	public static ControlFactory controlFactory() {
		final ControlFactory controls = new ControlFactoryImpl();
		// The two drag and drop types are matched first, so ControlFactoryImpl never sees them;
		// every other type, unknown ones included, goes to it.
		return (v, name, type, ui, strings) -> type.equals("dragimage") ? new DragImage(v, name, ui, strings)
				: type.equals("droptarget") ? new DropTarget(v, name, ui, strings) : controls.createControl(v, name, type, ui, strings);
	}

	/**
	 * Fills the lists, models and listeners the UI file cannot give.
	 */
	@Override
	public void init() throws java.io.IOException {
		super.init();
		fSprite = new Sprite(this, loadImage("img/sprite.png"), 8, 8);
		// Registers this view's Keyboard, whose show and hide calls set or clear fTypedInto and
		// toggle group "keyboard".
		VirtualKeyboardManager.getInstance().setVirtualKeyboard(new Keyboard());
		ChatContentStore.getInstance().init((ChatControl) get("chat"));
		((ChatControl) get("chat")).getContent().add("Welcome to the chat!");
		((SpinnerControl) get("spinner")).setModel(new SpinnerNumberModel(5, 0, 10, 1));
		// The spinner hands its buttons' presses on in the coordinates of its parent: the band at
		// the view's origin.
		get("spinner").setParent(get("band"));
		((TextAreaControl) get("notes")).append("A text area: click and type several lines.");

		// Each row is an array of cells, one string per column of the list.
		ListControl list = (ListControl) get("list");
		for (String[] row : new String[][] { { "alice", "Belote" }, { "bob", "Tarot" }, { "carol", "Rummy" },
				{ "dave", "Spades" }, { "erin", "Hearts" }, { "frank", "Bridge" }, { "grace", "Whist" } }) {
			list.addRow(row);
		}
		list.addItemListener(e -> {
			if (e.getStateChange() == 1) {
				status("list: " + e.getItem());
			}
		});
		StaticListControl table = (StaticListControl) get("table");
		table.addRow(new String[] { "Players", "7" });
		table.addRow(new String[] { "Tables", "3" });
		// The event list needs a sorted model, column definitions and renderers, so it is set up
		// in its own method.
		fillEvents();

		((ScrollbarControl) get("hbar")).setValues(0, 10, 0, 110);
		((ScrollbarControl) get("hbar")).addAdjustmentListener(e -> ((ImageNumberTextControl) get("score")).setText("+" + e.getValue()));
		((ImageNumberTextControl) get("score")).setText("+0");
		// The progress bar starts from the slider's value and maximum; after that, the "slider"
		// action keeps the two in step.
		SliderControl slider = (SliderControl) get("slider");
		((ProgressBar) get("progress")).update((int) slider.getValue(), (int) slider.getMax());

		((TextFieldControl) get("field")).addActionListener(e -> status("field: " + ((TextFieldControl) get("field")).getText()));
		((TextFieldControl) get("password")).addActionListener(e -> status("password: " + ((TextFieldControl) get("password")).getText().length() + " characters"));
		((TextFieldControl) get("chattext")).addActionListener(e -> actionPerformed(get("send"), "chat.send", null));
	}

	/** Shows an image of the given address in the downloaded image control. */
	public void showPhoto(String url) throws MalformedURLException {
		((HttpImageControl) get("photo")).setURL(url);
	}

	/**
	 * Short form of getControlByName, used everywhere here; the casts at the call sites throw
	 * ClassCastException if the UI file gives a name to another control type.
	 */
	Control get(String name) {
		return getControlByName(name);
	}

	/**
	 * Every action path that reports anything ends here, so the status line always shows the
	 * latest report.
	 */
	void status(String text) {
		((TextControl) get("status")).setText(text);
	}

	/**
	 * Every control's action ends here, then goes to the sub-view and the dialog manager.
	 */
	@Override
	public void actionPerformed(Object source, String action, InputEvent event) {
		log.debug("action {} from {}", action, source);
		// The prefix tests come before the switch, so an action such as "anim.fade" never reaches
		// the default case; it is reported after its animation starts.
		if (action.startsWith("anim.")) {
			animate(action);
			status(action);
		} else if (action.startsWith("vk.")) {
			// Virtual keys change only the focused control, not the status line.
			type(action);
		} else {
			switch (action) {
			case "popup":
				// The menu opens under the popup button at the button's width: a button at (100,
				// 50) of size 80 by 20 gets the menu at (100, 70), 80 wide.
				Rectangle b = get("popupbtn").getBounds();
				Popup menu = (Popup) get("menu");
				// Reset before showing, so a selection left from the last opening is not
				// highlighted.
				fMenuSelected = -1;
				// The view is the menu's content provider, so the popup calls getContent and the
				// selection methods below.
				menu.setController(this, source);
				menu.setVisible(true);
				showPopup(menu, b.x, b.y + b.height, b.width, Popup.BELOW);
				// Registered after showing; contentRelease removes it when the popup lets its
				// content go.
				setPopupController(this::clearPopup);
				break;
			case "menu":
			case "combo":
				// The menu and the combo both pass their chosen Popup.Label as the source, so this
				// cast holds for these two actions only.
				status(action + ": " + ((Popup.Label) source).getItem());
				break;
			case "slider":
				SliderControl slider = (SliderControl) get("slider");
				((ProgressBar) get("progress")).update((int) slider.getValue(), (int) slider.getMax());
				// The slider value is truncated to int, both for the progress bar and for the
				// text.
				status("slider: " + (int) slider.getValue());
				break;
			case "check":
				status("check: " + (((Checkbox) get("check")).getState() ? "on" : "off"));
				break;
			case "radio":
				status("radio: " + ((RadioButtonGroupControl) get("radio")).getSelected());
				break;
			case "dim":
				get("dimmer").setVisible(!get("dimmer").isVisible());
				break;
			// The two tab buttons act as a pair: the pressed one is set on and the other off, then
			// a sub-view is installed or removed.
			case "tab.sub":
			case "tab.none":
				((ButtonControl) get("tab.sub")).setState(action.equals("tab.sub"));
				((ButtonControl) get("tab.none")).setState(action.equals("tab.none"));
				// A new ExampleSubView is made on every press of the tab, even while one is
				// already shown.
				if (action.equals("tab.sub")) {
					setSubView(new ExampleSubView());
				} else {
					removeSubView();
				}
				status(action);
				break;
			case "chat.send":
				TextFieldControl text = (TextFieldControl) get("chattext");
				// An empty field sends nothing, so Enter or Send on empty text adds no chat line.
				if (text.getText().length() > 0) {
					((ChatControl) get("chat")).getContent().add("me: " + text.getText());
					text.setText("");
				}
				break;
			case "chat.up":
				((ChatControl) get("chat")).up();
				break;
			case "chat.down":
				((ChatControl) get("chat")).down();
				break;
			// Each dialog shows the "dialogback" control first; closed hides it again when the
			// answer comes, and for the plain dialog that happens in the "dialog.close" case.
			case "open.alert":
				get("dialogback").setVisible(true);
				internalAlert(1, new Object[] { "alert" }, () -> closed("alert: OK"));
				break;
			case "open.yesno":
				get("dialogback").setVisible(true);
				yesno(1, yes -> closed("yes/no: " + (yes ? "yes" : "no")));
				break;
			case "open.dialog":
				get("dialogback").setVisible(true);
				dialog(getString("dialog.title"), true, null, ".example_control");
				break;
			case "dialog.close":
				killDialog();
				closed("dialog: closed");
				break;
			case "sprite":
				try {
					// register may throw InterruptedException; the interrupt flag is set again so
					// callers further up can still see it, and the status is written either way.
					AnimationEngine.getInstance().register(new SpriteRun(), 120, this, false, false);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				status(action);
				break;
			default:
				status(action);
			}
		}
		// The shown sub-view gets the same action after the view's own handling; ExampleSubView
		// reacts only to "sub.go".
		if (fCurrentSubView != null) {
			fCurrentSubView.actionPerformed(source, action, event);
		}
		// Called for every action, including those handled above.
		super.actionPerformed(source, action, event);
	}

	/**
	 * Common end of the three dialogs: hides the backdrop and reports the answer.
	 */
	private void closed(String answer) {
		get("dialogback").setVisible(false);
		status(answer);
	}

	/**
	 * The animation buttons: each press toggles its control between two end states.
	 */
	private void animate(String kind) {
		// Each case reads the control's present state to choose its target, so repeated presses
		// alternate; an unknown "anim." action does nothing here.
		switch (kind) {
		case "anim.fade":
			// An alpha above 0 counts as shown, so a half-faded image fades out on the next press.
			Control back = get("backimg");
			(back.getAlpha() > 0 ? ControlAnimations.fadeOut(back, 400, TimeUnit.MILLISECONDS)
					: ControlAnimations.fadeIn(back, 400, TimeUnit.MILLISECONDS, 100)).start();
			break;
		case "anim.move":
			Rectangle m = get("mover").getBounds();
			// A left edge below 400 moves to 460 and any other moves to 260: from x=260 the mover
			// goes to 460, and from 460 it goes back to 260; y stays the same.
			ControlAnimations.move(get("mover"), 600, new Point(m.x, m.y), new Point(m.x < 400 ? 460 : 260, m.y)).start();
			break;
		case "anim.scale":
			ImageControl image = (ImageControl) get("image");
			// A scale below 1.5 grows to 2, and anything else returns to 1; a press during the
			// animation chooses by which side of 1.5 the scale is on.
			ImageControlAnimations.scale(image, image.getScale() < 1.5 ? 2f : 1f, 500).build().start();
			break;
		case "anim.rotate":
			// Around the button's bottom left corner, which its UI keeps as the centre.
			Control state = get("state");
			Rectangle s = state.getBounds();
			// A rotation under 0.1 radian counts as unrotated and turns a quarter turn (PI/2);
			// otherwise it returns to 0.
			double to = ((PixmapUI) state.getControlUI()).getRotation() < 0.1 ? Math.PI / 2 : 0;
			ImageControlAnimations.rotate(state, 500, to, new Point(s.x, s.y + s.height)).build().start();
			break;
		case "anim.constraint":
			Rectangle bar = get("bar").getBounds();
			// The right edge's constraint is animated from its present x to 490 or 300 through the
			// format "left, %d, _container"; a right edge at 300 goes to 490, and one at 490 goes
			// back to 300.
			int right = bar.x + bar.width;
			ControlAnimations.changeConstraint(get("bar"), 600, TimeUnit.MILLISECONDS, AttributeType.right,
					"left, %d, _container", right, right < 400 ? 490 : 300).start();
			break;
		case "anim.group":
			// Visibility of star1 stands for the whole "stars" group; hiding is applied after the
			// animation ends.
			boolean shown = get("star1").isVisible();
			ControlAnimations.buildAnimator(600, TimeUnit.MILLISECONDS,
					shown ? new HideGroupAfterAnimation(this, "stars") : new ControlGroupVisible(this, "stars")).build().start();
			break;
		}
	}

	/** A virtual key: types its letter into the control that has the keyboard, or erases one. */
	private void type(String key) {
		// With no focused control the virtual keys are dropped.
		if (fTypedInto != null) {
			long now = System.currentTimeMillis();
			if (key.equals("vk.back")) {
				// Erasing is sent as a key press with '\b', not as a typed character.
				fTypedInto.keyPressed(new KeyEvent(this, 401, now, 0, 8, '\b'));
			} else {
				// The letter is the first character of the key's message string, lowered, so a key
				// labelled "A" types "a".
				char c = getString(key).charAt(0);
				fTypedInto.keyTyped(new KeyEvent(this, 400, now, 0, 0, Character.toLowerCase(c)));
			}
		}
	}

	private void fillEvents() {
		EventListControl events = (EventListControl) get("events");
		// Eight rows; the SortedList over them has a null comparator, so they keep insertion order
		// until a column header is chosen.
		BasicEventList<Row> rows = new BasicEventList<Row>();
		// Two icon lists are shared between rows, and one row gets an empty list to show the
		// renderer with no icons.
		IconList two = new IconList();
		two.add(loadImage("img/icon_a.png"));
		two.add(loadImage("img/icon_b.png"));
		IconList one = IconList.of(loadImage("img/icon_b.png"));
		rows.add(new Row("alice", two, 120, 1.25, 1630.5, 0.61, 2024, 15, 85, PlayerBuddyStatus.BUDDY));
		rows.add(new Row("bob", one, 48, 0.8, 1420.25, 0.44, 2023, 3, 35, PlayerBuddyStatus.NONE));
		rows.add(new Row("carol", one, 300, 2.5, 1805.75, 0.7, 2021, 28, 95, PlayerBuddyStatus.IGNORED));
		rows.add(new Row("dave", new IconList(), 7, 0.3, 1250.0, 0.12, 2024, 9, 10, PlayerBuddyStatus.NONE));
		rows.add(new Row("erin", two, 64, 1.0, 1500.0, 0.5, 2022, 11, 55, PlayerBuddyStatus.BUDDY));
		rows.add(new Row("frank", one, 15, 0.6, 1333.33, 0.3, 2020, 1, 70, PlayerBuddyStatus.NONE));
		rows.add(new Row("grace", two, 210, 1.7, 1710.1, 0.63, 2019, 20, 45, PlayerBuddyStatus.NONE));
		rows.add(new Row("heidi", one, 99, 1.1, 1555.5, 0.52, 2024, 30, 65, PlayerBuddyStatus.BUDDY));
		SortedList<Row> sorted = new SortedList<Row>(rows, null);
		Columns columns = new Columns();
		events.setModel(new EventListModel<Row>(sorted, columns), new ListSelectionModel());
		// Clicking a header sorts by that single column, using the comparators from Columns.
		TableComparatorChooser.install(events, sorted, AbstractTableComparatorChooser.SINGLE_COLUMN, columns);
		// Columns of classes without a default renderer, or shown otherwise than their class
		events.setModelColumnRenderer(1, new PlayerCellRenderer(events));
		events.setModelColumnRenderer(2, new IconListCellRenderer(events));
		events.setModelColumnRenderer(5, new EventListControl.PrecisionDoubleCellRenderer("0.00", events));
		events.setModelColumnRenderer(6, new EventListControl.PercentCellRenderer(events));
		events.setModelColumnRenderer(8, new EventListControl.CalendarDateCellRenderer(events));
		events.setModelColumnRenderer(9, new KarmaCellRenderer(events));
		events.setModelColumnRenderer(10, new PlayerBuddyStatusCellRenderer(events));
		events.getListSelectionModel().addListSelectionListener(e -> {
			// The selected index counts rows as displayed, so it is read through sorted rather
			// than rows, which names the right player after a sort.
			int row = events.getSelectedRow();
			if (row >= 0) {
				status("events: " + sorted.get(row).fPlayer.getName());
			}
		});
	}

	// ---- Popup menu

	public Vector<Popup.Item> getContent(Object source) {
		// The same items whatever the source of the popup.
		return fMenu;
	}

	public Vector<Popup.Item> getAction() {
		return null;
	}

	public int getSelected() {
		return fMenuSelected;
	}

	public void setSelected(int i) {
		fMenuSelected = i;
	}

	public void contentRelease() {
		// Removes the controller registered in the "popup" case once the popup releases its
		// content.
		setPopupController(null);
	}

	/** One row of the event list: a value of each class the list has a renderer for. */
	static class Row {
		final PBGame.Player fPlayer;
		final IconList fIcons;
		final int fGames, fKarma;
		final double fRatio, fRating, fWins;
		final GregorianCalendar fSeen, fJoined;
		final PlayerBuddyStatus fBuddy;

		/**
		 * fSeen has month 0 and hour 20, with day serving as both day of month and minute; fJoined
		 * uses day % 12 as the zero-based month, so day 15 gives month 3.
		 */
		Row(String name, IconList icons, int games, double ratio, double rating, double wins, int year, int day, int karma,
				PlayerBuddyStatus buddy) {
			fPlayer = PBGame.Player.newBuilder().setName(name).build();
			fIcons = icons;
			fGames = games;
			fRatio = ratio;
			fRating = rating;
			fWins = wins;
			fSeen = new GregorianCalendar(2025, 0, day, 20, day);
			fJoined = new GregorianCalendar(year, day % 12, day);
			fKarma = karma;
			fBuddy = buddy;
		}
	}

	/** The event list's columns, their widths (percent of the list) and sort orders. */
	class Columns implements AdvancedTableFormat<Row>, DOWTableFormat {
		/**
		 * These arrays are parallel and indexed by model column, and getColumnValue lists its
		 * values in the same order, so a new column must go into all four.
		 */
		private final String[] fNames = { "name", "player", "icons", "games", "ratio", "rating", "wins", "seen", "joined", "karma", "buddy" };
		/**
		 * Widths total 98 percent of the list.
		 */
		private final int[] fSizes = { 9, 10, 7, 7, 7, 9, 7, 15, 10, 10, 7 };
		private final Class<?>[] fClasses = { String.class, PBGame.Player.class, IconList.class, Integer.class, Double.class, Double.class,
				Double.class, GregorianCalendar.class, GregorianCalendar.class, Integer.class, PlayerBuddyStatus.class };

		public int getColumnCount() {
			return fNames.length;
		}

		public String getColumnName(int column) {
			// Header text comes from the message file under "events." plus the name, e.g.
			// "events.karma".
			return getString("events." + fNames[column]);
		}

		public Object getColumnValue(Row r, int column) {
			// All eleven values are built on each call and one is returned; column 0 is the
			// player's name as text, column 1 the player itself.
			Object[] values = { r.fPlayer.getName(), r.fPlayer, r.fIcons, r.fGames, r.fRatio, r.fRating, r.fWins, r.fSeen, r.fJoined,
					r.fKarma, r.fBuddy };
			return values[column];
		}

		public Class<?> getColumnClass(int column) {
			return fClasses[column];
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Comparator getColumnComparator(int column) {
			if (column == 1) {
				// Players compare by name, since a protobuf message has no natural order.
				return Comparator.comparing((PBGame.Player p) -> p.getName());
			}
			// The icon list column gets null, so it offers no sort; every other column uses its
			// values' natural order.
			return column == 2 ? null : GlazedLists.comparableComparator();
		}

		public int getColumnSize(int column) {
			return fSizes[column];
		}

		public int getMinColumnSize(int column) {
			return 20;
		}

		public EventListModel.Orientation getColumnOrientation(int column) {
			// Columns 3 to 6 (games, ratio, rating, wins) are right-aligned; all the others, karma
			// included, are left-aligned.
			return column >= 3 && column <= 6 ? EventListModel.Orientation.RIGHT : EventListModel.Orientation.LEFT;
		}
	}

	/**
	 * Shows the "tooltip" control of the UI file on layer 4 next to the pointer while it is over a
	 * control that has a tooltip text; a press hides it.
	 */
	class HoverTooltips implements TooltipController {
		/**
		 * Control whose tip is shown, so moves inside the same control do not rebuild the tip.
		 */
		private Control fTipped;

		public boolean useNewTooltips() {
			return true;
		}

		public void init(View v) {
		}

		public void showTooltip() {
		}

		public void shutdown() {
			hideTooltip();
		}

		public void hideTooltip() {
			fTipped = null;
			// Checked because a UI file may have no "tooltip" control.
			if (get("tooltip") != null) {
				get("tooltip").setVisible(false);
				clearTooltip();
			}
		}

		public Control createTooltip(Control c) {
			return get("tooltip");
		}

		public void mouseMoved(MouseEvent event) {
			Point p = event.getPoint();
			Control c = insideComponent(p);
			// The text is asked for at the pointer, so one control can give different texts at
			// different points; null means no tip.
			String text = c == null ? null : c.getTooltipText(p);
			if (text == null) {
				hideTooltip();
			} else if (c != fTipped) {
				fTipped = c;
				TooltipControl tip = (TooltipControl) createTooltip(c);
				tip.setText(text);
				int w = getFontMetrics(getStandardFont()).stringWidth(text) + 8;
				// The tip sits 12 pixels right of and 18 below the pointer, but ends at least 4
				// pixels before the right edge: a 100-wide tip at x=950 goes to min(962, 920) =
				// 920.
				tip.setBounds(Math.min(p.x + 12, WIDTH - w - 4), p.y + 18, w, 16);
				tip.setVisible(true);
				addTooltip(tip);
			}
		}

		public void mousePressed(MouseEvent event) {
			hideTooltip();
		}

		public void enableTooltips() {
		}

		public void useTooltips() {
		}
	}

	/** The on-screen keys of group "keyboard", shown while a text field has the focus. */
	class Keyboard implements VirtualKeyboard {
		public void showVirtualKeyboard(Control control) {
			// Remembered so that type() knows where the virtual keys go.
			fTypedInto = control;
			setGroupVisible("keyboard", true);
		}

		public void hideVirtualKeyboard() {
			fTypedInto = null;
			setGroupVisible("keyboard", false);
		}
	}

	/** Made by the "Sub-view" tab from the keys of the UI file ending in ".sub_control". */
	class ExampleSubView extends SubView {
		ExampleSubView() {
			// The sub-view reads the same UI and message files as the view.
			fUI = getProperties();
			fStrings = getStrings();
		}

		@SuppressWarnings("unchecked")
		public void init() {
			List<String> keys = new ArrayList<String>();
			for (Enumeration<?> e = fUI.getKeys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key.endsWith(".sub_control")) {
					keys.add(key);
				}
			}
			// In name order, so the backdrop "sub.back" is painted first.
			Collections.sort(keys);
			for (String key : keys) {
				fControls.add(createControl(key, ".sub_control"));
			}
		}

		public void actionPerformed(Object source, String command, InputEvent e) {
			// Writes into the last control in key order, which must be a TextControl or the cast
			// fails.
			if (command.equals("sub.go")) {
				((TextControl) fControls.lastElement()).setText("The sub-view had its action");
			}
		}
	}

	/** A sprite crossing the screen on a wave, one step per frame of the animation engine. */
	class SpriteRun extends Animation {
		public void prepare(GraphicDevice device, int nbFrame) {
			// Starts at (20, 620) and takes a first step of 980/nbFrame to the right; over the run
			// the sprite covers about 980 pixels.
			fSprite.moveTo(20, 620);
			fSprite.translate(980f / nbFrame, 0);
		}

		public void display(GraphicDevice device, int frame, int pass) {
			// The sprite is drawn in pass 1 only.
			if (pass == 1) {
				fSprite.display(device, 1);
			}
		}

		public boolean nextFrame(GraphicDevice device, int frame) {
			// The vertical step 3*cos(frame/6) makes the wave: it swings between -3 and +3 with a
			// period of about 38 frames (2π·6).
			fSprite.translate(980f / getNbFrame(), (float) (3 * Math.cos(frame / 6.0)));
			fSprite.next();
			// Runs while frame is below the frame count; after that, end reports the arrival.
			return frame < getNbFrame();
		}

		public void end(GraphicDevice device) {
			status("sprite: arrived");
		}
	}

	/** The drag source: an image whose picture can be dropped onto a DropTarget. */
	static class DragImage extends ImageControl {
		DragImage(View father, String name, UIProperties ui, UIProperties text) {
			super(father, name, ui, text);
		}

		@Override
		public boolean trackMouseMovement() {
			return true;
		}

		@Override
		public boolean isSource(Point p) {
			return true;
		}

		@Override
		public Object getObject(Point p) {
			// The dragged object is this control's image, which getTracker casts back to Pixmap.
			return getImage();
		}

		@Override
		public String getSignature(Point p) {
			// The signature links source and target: DropTarget accepts only "picture".
			return "picture";
		}

		@Override
		public DADTrackAction getTracker(GraphicDevice g, Point p, Object dragObject, String signature) {
			return new Tracker((Pixmap) dragObject, getBounds());
		}
	}

	/** Draws the dragged picture where the pointer takes it. */
	static class Tracker implements DADTrackAction {
		private final Pixmap fPicture;
		private final Rectangle fFrom;

		Tracker(Pixmap picture, Rectangle from) {
			fPicture = picture;
			fFrom = new Rectangle(from);
		}

		public Point precisionOffset(MouseEvent event) {
			// No grab offset; the picture moves by the pointer's displacement from the press
			// instead.
			return new Point(0, 0);
		}

		/** start is the press, now the pointer. */
		public void display(GraphicDevice screen, MouseEvent event, Point start, Point old, Point now, int index, boolean isTop) {
			// A control at (100, 200), pressed at (110, 210) and dragged to (150, 240), is drawn
			// at (140, 230).
			screen.drawImage(fPicture, fFrom.x + now.x - start.x, fFrom.y + now.y - start.y);
		}

		public void release() {
		}

		public void drag(MouseEvent event, Point start, Point pos, Point delta) {
		}
	}

	/** The drop target: a picture dropped on it lands in its middle. */
	static class DropTarget extends ImageControl {
		DropTarget(View father, String name, UIProperties ui, UIProperties text) {
			super(father, name, ui, text);
		}

		@Override
		public boolean trackMouseMovement() {
			return true;
		}

		@Override
		public boolean isTarget(Point p, Object dragObject, String dragSignature) {
			// Accepts only "picture" drags; anything else dragged over it is refused.
			return "picture".equals(dragSignature);
		}

		@Override
		public void dropTarget(GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p) {
			Rectangle s = source.getBounds();
			// Moves the source control itself to the centre of this target's zone: a 40 by 30
			// source on a zone at (300, 100) of 100 by 80 lands at (330, 125); odd differences
			// round down.
			source.move(fZone.x + (fZone.width - s.width) / 2, fZone.y + (fZone.height - s.height) / 2);
			((ToolkitView) fView).status("dropped on " + getName());
		}
	}
}
