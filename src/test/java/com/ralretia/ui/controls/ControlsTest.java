/*
 * Tests many controls on their own, using fake views, UI property maps and graphics contexts from
 * Fakes. The property maps are built from key, value pairs. The first map holds settings such as
 * column counts, and the second maps keys to the text shown. Drawing is recorded as strings naming
 * each GraphicContext call and its arguments, so tests assert on exact calls. Two proxy helpers
 * change a single answer of a view, or make a context's create return itself, so that drawing in
 * child contexts is recorded in the same list.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.ItemEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TableModelEvent;
import com.ralretia.views.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The controls' own rules that the slips mended in this package had broken. */
public class ControlsTest {

	/**
	 * A shared fake view for tests that need no special answers.
	 */
	private final View view = Fakes.view();

	@Test
	public void listTellsItsItemListeners() {
		ListControl list = new ListControl(view, "l", Fakes.ui("l.nbcolumns", "1"), Fakes.ui());
		List<ItemEvent> events = new ArrayList<>();
		list.addItemListener(events::add);
		// Processing one item event must reach the listener added above exactly once.
		list.processItemEvent(new ItemEvent(list, 701, 3, 1));
		assertEquals(1, events.size());
	}

	@Test
	public void comboKeepsAValidSelectionAndRemovesByText() {
		// The stored selection 7 lies past the two items, so the combo must settle on a valid one,
		// here "one".
		ComboBoxControl combo = new ComboBoxControl(view, "c",
				Fakes.ui("c.default.0", "k0", "c.default.1", "k1", "c.selected", "7"), Fakes.ui("k0", "zero", "k1", "one"));
		assertEquals("one", combo.getSelectedItem());
		// remove matches the shown text "zero", not the key k0.
		combo.remove("zero");
		assertEquals(1, combo.getItemCount());
		assertEquals("one", combo.getSelectedItem());
	}

	@Test
	public void longComboListSpansTheComboWidthLessTheScrollbarAndCentredTextKeepsBothEnds() {
		List<Object> added = new ArrayList<>();
		ComboBoxControl combo = new ComboBoxControl(Fakes.view(null, added), "c", Fakes.ui(), Fakes.ui());
		for (int i = 0; i < 16; i++) {
			combo.add("item" + i);
		}
		combo.setBounds(0, 0, 216, 20);
		// Pressing the combo opens its list through the view's add, which the fake records in
		// added: the list first, then its scrollbar.
		combo.mousePressed(new MouseEvent(combo, 501, 0, 0, 5, 5, 1, false));
		ListControl list = (ListControl) added.get(0);
		// One 200 px column at 10 px a character: 192 px for text.
		assertEquals("abcdefghij...opqrst", list.getFormatedText("abcdefghijklmnopqrst", 0, ListControl.CENTER));
		assertTrue(added.get(1) instanceof ScrollbarControl);
	}

	@Test
	public void staticListCentredTextKeepsBothEnds() {
		StaticListControl list = new StaticListControl(view, "s",
				Fakes.ui("s.nbcolumns", "1", "s.nblines", "3", "s.colwidth.0", "108"), Fakes.ui());
		// A 108 px column gives nine characters: five from the start, the ellipsis and one from
		// the end.
		assertEquals("abcde...l", list.getFormatedText("abcdefghijkl", 0, StaticListControl.CENTER));
	}

	@Test
	public void eventListSelectsTheRowUnderTheReleaseAndGivesTheEventBack() {
		EventList<String> rows = new BasicEventList<>();
		rows.add("a");
		rows.add("b");
		EventListControl list = new EventListControl(view, "e", Fakes.ui(), Fakes.ui());
		ListSelectionModel selection = new ListSelectionModel();
		list.setModel(new EventListModel<>(rows, format("")), selection);
		list.setBounds(100, 50, 200, 100);
		// Lines are 14 high (ascent 8 + descent 2 + 4) below a 14 high header: y 50 + 14 + 17 is row 1.
		MouseEvent e = new MouseEvent(list, 502, 0, 0, 110, 81, 1, false);
		// Calling begin and then end runs the press and release path directly; the release point
		// picks the row.
		EventListControl.MouseListAction action = list.new MouseListAction();
		action.begin(e, e.getPoint());
		action.end(e, e.getPoint());
		assertEquals(1, selection.getMinSelectionIndex());
		// Any change of coordinates made while hit-testing must not stay on the caller's event.
		assertEquals(new Point(110, 81), e.getPoint());
	}

	@Test
	public void newTableFormatIsSeenAtOnce() {
		EventList<String> rows = new BasicEventList<>();
		rows.add("x");
		EventListModel<String> model = new EventListModel<>(rows, format("1"));
		List<TableModelEvent> events = new ArrayList<>();
		model.addTableModelListener(events::add);
		assertEquals("x1", model.getValueAt(0, 0));
		// Swapping the format must change values at once and fire exactly one table event.
		model.setTableFormat(format("2"));
		assertEquals("x2", model.getValueAt(0, 0));
		assertEquals(1, events.size());
	}

	@Test
	public void releasedButtonReleasesItsUI() {
		ButtonControl button = new ButtonControl(view, "b", Fakes.ui(), Fakes.ui());
		List<String> calls = new ArrayList<>();
		button.setControlUI(Fakes.recorder(ControlUI.class, calls));
		button.release();
		// The recorder logs each call as name(args), so this entry shows that release uninstalled
		// the UI from the button.
		assertTrue(calls.contains("uninstall(" + button + ")"));
	}

	@Test
	public void typeDefaultsApplyFromTheConstructor() {
		// Each default is keyed by the control's type (panel, spinner-button-plus, chat) rather
		// than its name, and the constructor must apply it.
		assertFalse(new PanelControl(view, "p", Fakes.ui("panel.enable", "false"), Fakes.ui()).isEnabled());
		assertFalse(new SpinnerButtonControl(view, "plus", Fakes.ui("spinner-button-plus.enable", "false"), Fakes.ui())
				.isEnabled());
		assertEquals("g", new ChatControl(view, "c", Fakes.ui("chat.group", "g"), Fakes.ui()).getGroup());
	}

	@Test
	public void pixmapIsDrawnWhereAsked() {
		List<String> calls = new ArrayList<>();
		new PixmapUI().drawImageAtPosition(Fakes.recorder(GraphicContext.class, calls), Fakes.pixmap(4, 4), 5, 7, 4, 4);
		// Exactly one call is recorded: the image drawn at 5, 7 and nothing else.
		assertEquals("[drawImage(img, 5, 7)]", calls.toString());
	}

	@Test
	public void nakedProgressBarFillsInItsColour() {
		ProgressBar bar = new ProgressBar(view, "p", Fakes.ui("p.naked", "true", "p.color", "1,2,3"), Fakes.ui());
		bar.setBounds(0, 0, 100, 10);
		bar.update(5, 10);
		List<String> calls = new ArrayList<>();
		bar.paint(Fakes.recorder(GraphicContext.class, calls));
		// 5 of 10 fills 50 of 100 px. The fill must be the second-last call, right after a
		// setColor.
		assertTrue(calls.toString(), calls.indexOf("fillRect(0, 0, 50, 10)") == calls.size() - 2);
		assertTrue(calls.get(calls.size() - 3).startsWith("setColor("));
	}

	@Test
	public void bufferingDotsTakeAlphasFromZeroToOne() {
		List<String> calls = new ArrayList<>();
		new BufferingAnimationControl(view, "b", Fakes.ui(), Fakes.ui()).paint(Fakes.recorder(GraphicContext.class, calls));
		// No setAlphaComposite call may carry a negative alpha.
		assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("setAlphaComposite(3, -")));
	}

	@Test
	public void imageOnlyRadioZonesScaleInBothDirections() {
		RadioButtonGroupControl radio = new RadioButtonGroupControl(answering(Fakes.view(Fakes.pixmap(20, 20), new ArrayList<>()),
				"getScaleRatio", 2f), "r", Fakes.ui("r.elements", "1", "r.subprefix.0.off", "off"), Fakes.ui());
		radio.setBounds(0, 0, 40, 40);
		// A scale ratio of 2 turns the 20 px image into 40 px zones. The point 5, 30 lies in the
		// lower half, so it falls in zone 0 only if the zone was scaled vertically as well.
		assertEquals(0, radio.getHooveredPart(new MouseEvent(radio, 503, 0, 0, 5, 30, 0, false)));
	}

	@Test
	public void hiddenSpinnerDrawsNothing() {
		SpinnerControl spinner = new SpinnerControl(view, "s", Fakes.ui(), Fakes.ui());
		spinner.setVisible(false);
		List<String> calls = new ArrayList<>();
		spinner.paint(Fakes.recorder(GraphicContext.class, calls));
		// A hidden spinner must not touch the context at all.
		assertEquals(List.of(), calls);
	}

	@Test
	public void listsWithOneHeaderPaintAndColoursPastTheRowsAreIgnored() {
		List<String> calls = new ArrayList<>();
		StaticListControl table = new StaticListControl(view, "s", Fakes.ui("s.nbcolumns", "2", "s.nblines", "3",
				"s.header.0", "h"), Fakes.ui("h", "Key"));
		table.addRow(new String[] { "a", "b" });
		table.setCellColor(0, 1, Color.red);
		// Neither setCellColor call, including the one with -1, may stop the table from painting.
		table.setCellColor(0, -1, Color.red);
		table.paint(canvas(calls));
		// The list paints once it has its scrollbar
		ListControl list = new ListControl(answering(view, "getControlByName", new ScrollbarControl(view, "b", Fakes.ui(), Fakes.ui())),
				"l", Fakes.ui("l.nbcolumns", "2", "l.header.0", "h"), Fakes.ui("h", "Key"));
		// The list is built on a view that answers any getControlByName with a scrollbar.
		list.setBounds(0, 0, 100, 60);
		list.paint(canvas(calls));
		// The table and the list must each draw the header text "Key" once.
		assertEquals(2, calls.stream().filter(c -> c.startsWith("drawString(Key, ")).count());
	}

	@Test
	public void staticTextKeyWithoutEntryClearsTheText() {
		StaticTextControl text = new StaticTextControl(view, "t", Fakes.ui(), Fakes.ui("t", "hello"));
		text.setText("missing", Fakes.ui());
		// A key with no entry empties the text instead of keeping "hello".
		assertEquals("", text.getText());
	}

	@Test
	public void namedFontWithoutSizeKeepsItsSize() {
		View fonts = answering(view, "getFont", new FixedWidthFont("f", Font.PLAIN, 14));
		// t.font names a font but no size, so the font keeps the 14 it came with.
		assertEquals(14, new TextStyle(fonts, "t", Fakes.ui("t.font", "f"), "text").getFont().getSize());
	}

	/** The view, except that method answers answer. */
	private static View answering(View view, String method, Object answer) {
		// Only the method name is matched, so every overload of that method gives the same answer.
		return (View) Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { View.class },
				(p, m, a) -> m.getName().equals(method) ? answer : m.invoke(view, a));
	}

	/** A recorder whose child contexts (create) are itself. */
	private static GraphicContext canvas(List<String> calls) {
		GraphicContext g = Fakes.recorder(GraphicContext.class, calls);
		// create returns the proxy itself, so drawing in a child context lands in the same calls
		// list; every other call goes to the recorder.
		return (GraphicContext) Proxy.newProxyInstance(GraphicContext.class.getClassLoader(), new Class<?>[] { GraphicContext.class },
				(p, m, a) -> m.getName().equals("create") ? p : m.invoke(g, a));
	}

	@Test
	public void centredImageTurnsAboutItsCentre() {
		View v = Fakes.view(Fakes.pixmap(20, 20), new ArrayList<>());
		ImageControl image = new ImageControl(v, "i", Fakes.ui(), Fakes.ui());
		PixmapUI ui = new PixmapUI();
		ui.install(v, Fakes.ui("i.back", "x", "i.center", "true"), image);
		image.setControlUI(ui);
		image.setBounds(10, 10, 100, 100);
		// Bounds at 10, 10 with size 100 put the centre at 10 + 50 on each axis, the point the
		// image turns about.
		assertEquals(new Point(60, 60), ui.getRotationCenter());
	}

	private static TableFormat<String> format(String suffix) {
		// A one-column format that appends suffix to the row, so each value shows which format
		// produced it.
		return new TableFormat<String>() {
			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int column) {
				return "c";
			}

			public Object getColumnValue(String row, int column) {
				return row + suffix;
			}
		};
	}
}
