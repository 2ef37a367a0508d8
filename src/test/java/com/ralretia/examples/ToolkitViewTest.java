/*
 * Builds ToolkitView as the program builds a view (font cache, control factory, installUI, init,
 * open), paints it once, then sends mouse and key events through the view's listener methods and
 * checks control state and the "status" text control, which each action sets. Painting goes to
 * canvas(), a JOGLGraphicContext proxy that keeps its font and colour and notes every drawString
 * and drawImage in drawn. Animations run on one ManualTimingSource ticked by hand after sleeps,
 * and images are Pixmap proxies with the size of the resource PNG files. Helpers turn a control
 * name or a point into press and release events and poll for dialogs built later.
 */
package com.ralretia.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretia.application.ApplicationDelegate;
import com.ralretia.application.GameApplication;
import com.ralretia.application.ResourceImageLibrary;
import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.jogl.AWTAffineTransform;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.gamelib.event.TableModelEvent;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.ComboBoxControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.ListControl;
import com.ralretia.ui.controls.PixmapButtonUI;
import com.ralretia.ui.controls.PixmapUI;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.SpinnerControl;
import com.ralretia.ui.controls.TextAreaControl;
import com.ralretia.ui.controls.TextButtonControlUI;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.sources.ManualTimingSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit example's view, built as the program builds a view and driven with the engine's
 * input events: each kind of control acts on its state and tells its action, the dialogs' answers
 * reach their callbacks, and each animation kind ends in its state.
 */
public class ToolkitViewTest {

	/**
	 * Static because platform sets it once as Animator's default source; every test ticks the same
	 * source.
	 */
	private static final ManualTimingSource TIMING = new ManualTimingSource();

	private ToolkitView view;

	/** drawString and drawImage calls as "text@x,y" and "image@x,y" */
	private final List<String> drawn = new ArrayList<String>();

	@BeforeClass
	public static void platform() throws Exception {
		FixedWidthFont.install();
		AffineTransform.setFactory(new AWTAffineTransform.Factory());
		Animator.setDefaultTimingSource(TIMING);
		// The program's delegate: files from the classpath, English, no skin. Images, which need the
		// JOGL binding, are stand-ins sized as the example's PNG files.
		GameHelper.setDelegate(new ApplicationDelegate(GameApplication.readSettings(new String[0]), new ResourceImageLibrary()) {
			@Override
			public Pixmap loadImage(String name) {
				// A missing resource or an unreadable image gives null; an IOException becomes an
				// IllegalStateException.
				try (InputStream in = ToolkitViewTest.class.getResourceAsStream("/" + name)) {
					java.awt.image.BufferedImage image = in == null ? null : ImageIO.read(in);
					// The pixmap is named after the file, which is how images appear in drawn, as
					// in "img/slider_thumb.png@x,y".
					return image == null ? null : pixmap(image.getWidth(), image.getHeight(), name);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Before
	public void build() throws Exception {
		view = new ToolkitView();
		view.setFontCache(AbstractView.createFontCache());
		view.setControlFactory(ToolkitView.controlFactory());
		view.installUI();
		view.init();
		view.open(false);
		// The render loop paints before any input reaches the view
		view.paint(canvas());
	}

	@Test
	public void buttonsTellTheirActionsAndStateButtonsKeepTheirState() throws Exception {
		for (String name : new String[] { "plain", "step", "textbtn", "labelbtn", "pixtext", "tiledbtn", "tiledtext", "stretchbtn",
				"stretchtext" }) {
			// Each of these buttons writes its own name to status.
			click(name);
			assertEquals(name, status());
		}
		click("toggle");
		assertTrue(((ButtonControl) view.get("toggle")).getState());
		click("dim");
		assertTrue(view.get("dimmer").isVisible());
		click("check");
		assertEquals("check: on", status());
		click("check");
		assertEquals("check: off", status());
		// The second of the three radio buttons, 20 px wide with 3 px between
		Rectangle radio = view.get("radio").getBounds();
		// Buttons at 0 to 20 and 23 to 43 px, so x+33 is the middle of the second one.
		press(radio.x + 33, radio.y + 10);
		release(radio.x + 33, radio.y + 10);
		assertEquals(1, ((RadioButtonGroupControl) view.get("radio")).getSelected());
		assertEquals("radio: 1", status());

		// The rotate animation a hover starts on the plain button: its UI was installed, and it turns
		PixmapButtonUI ui = (PixmapButtonUI) view.get("plain").getControlUI();
		// (26, 50) is over the plain button; the sleep lets time pass so the next tick moves the
		// rotation past 0.1.
		move(26, 50);
		Thread.sleep(150);
		TIMING.tick();
		assertTrue(ui.getRotation() > 0.1);
	}

	@Test
	public void textsAreDrawnInTheirBoundsAndTheScrollableTextShowsItsText() {
		// "Label", centred in 120,74,110,24; the pixmap button's text right of its 32 px image
		assertTrue(drawn.toString(), drawn.contains("Label@160,91"));
		assertTrue(drawn.toString(), drawn.contains("Pixmap@42,125"));
		assertTrue(drawn.toString(), drawn.stream().anyMatch(s -> s.startsWith("Scrollable")));
	}

	@Test
	public void inputsFollowTheMouse() {
		// The slider's thumb, drawn from the start where its value puts it (30% of the zone less the
		// 12 px thumb, offset 2), grabbed at its middle and dropped 40 px right, gives the value there
		SliderControl slider = (SliderControl) view.get("slider");
		Rectangle zone = slider.getBounds();
		assertTrue(drawn.toString(), drawn.contains("img/slider_thumb.png@" + (zone.x + 55) + "," + zone.y));
		// The press at x+62 is inside the 12 px thumb, 6 px from its left edge; the drag and
		// release move it to where the slider gives 50.
		press(zone.x + 56 + 6, zone.y + 8);
		drag(zone.x + 76 + 6, zone.y + 8);
		release(zone.x + 100, zone.y + 8);
		assertEquals(50f, slider.getValue(), 0.001f);
		assertEquals("slider: 50", status());

		SpinnerControl spinner = (SpinnerControl) view.get("spinner");
		Rectangle s = spinner.getBounds();
		// Two clicks at the right end and one at the left leave the model at 6.
		click(s.x + s.width - 10, s.y + 10);
		click(s.x + s.width - 10, s.y + 10);
		click(s.x + 10, s.y + 10);
		assertEquals(6, spinner.getModel().getValue());

		// The combo opens its list on the press and takes the item the release is on
		ComboBoxControl combo = (ComboBoxControl) view.get("combo");
		Rectangle c = combo.getBounds();
		press(c.x + 20, c.y + 10);
		// The paint lays out the popup list that the press opened, so the drag and release can
		// land on its lines.
		view.paint(canvas());
		drag(c.x + 20, c.y + 25);
		// The popup's lines are as high as the font the view leaves after each control
		int line = view.getFontMetrics(view.getBigBoldFont()).getHeight();
		// Below the combo and a 2 px margin, 2.5 lines down is the middle of the third line, item
		// 2, "Blue".
		release(c.x + 20, c.y + 20 + 2 + line * 2 + line / 2);
		assertEquals(2, combo.getSelected());
		assertEquals("combo: Blue", status());
	}

	@Test
	public void listsSelectScrollAndSort() {
		ListControl list = (ListControl) view.get("list");
		Rectangle l = list.getBounds();
		// Two lines and 5 px down is the row the list reports as 1.
		click(l.x + 20, l.y + list.getLineHeight() * 2 + 5);
		assertEquals(1, list.getSelectedRow());
		assertEquals("list: 1", status());
		// A wheel move of 2 turns the list's first visible row to 2, and the list's scrollbar
		// follows.
		view.mouseWheelMoved(new MouseWheelEvent(view, 507, 0, 0, l.x + 20, l.y + 20, 2));
		assertEquals(2, list.getFirstVisibleRow());
		assertEquals(2, ((ScrollbarControl) view.get("listbar")).getValue());

		EventListControl events = (EventListControl) view.get("events");
		Rectangle e = events.getBounds();
		// A click on the "Games" header sorts on that column: dave has played the fewest
		view.mouseClicked(new MouseEvent(view, 500, 0, 0, e.x + e.width * 30 / 100, e.y + 5, 1, false));
		click(e.x + 10, e.y + 27);
		assertEquals("events: dave", status());

		ScrollbarControl hbar = (ScrollbarControl) view.get("hbar");
		Rectangle h = hbar.getBounds();
		// A click near the right end takes the bar to 10, and the score text follows as "+10".
		click(h.x + h.width - 5, h.y + 5);
		assertEquals(10, hbar.getValue());
		assertEquals("+10", ((TextControl) view.get("score")).getText());
	}

	@Test
	public void textGoesWhereTheFocusIsAndTheVirtualKeyboardTypesThere() {
		click("field");
		assertTrue(view.get("vk.a").isVisible());
		// "hi", then "a" from the keyboard; "2" is typed and removed by back, and Enter gives
		// "field: hia".
		type("hi");
		click("vk.a");
		click("vk.2");
		click("vk.back");
		key(10, '\n');
		assertEquals("field: hia", status());

		click("password");
		type("abc");
		assertEquals("abc", ((TextFieldControl) view.get("password")).getText());
		// The password field keeps its real text and draws it with '*'.
		assertEquals('*', ((TextFieldControl) view.get("password")).getEchoChar());

		// The text area takes the focus, which hides the keyboard
		click("notes");
		assertFalse(view.get("vk.a").isVisible());
		type("xy");
		assertTrue(((TextAreaControl) view.get("notes")).getText().contains("xy"));

		click("chattext");
		type("hello");
		key(10, '\n');
		ChatControl chat = (ChatControl) view.get("chat");
		// Enter sends the chat line, shown first as "me: hello"; chat.up then moves the current
		// line to 1.
		assertEquals("me: hello", chat.getContent().iterator().next());
		click("chat.up");
		assertEquals(1, chat.getCurrentLine());
	}

	@Test
	public void tooltipPopupMenuSubViewAndDragAndDrop() {
		move(26, 50);
		Control tip = view.get("tooltip");
		// The tooltip shows on the move itself, with the text of "tip.plain".
		assertTrue(tip.isVisible() && view.isShowingTooltip());
		assertEquals(view.getString("tip.plain"), ((TextControl) tip).getText());

		click("popupbtn");
		view.paint(canvas());
		Rectangle m = view.get("menu").getBounds();
		// 2 px margin plus 1.5 lines is the middle of the second menu line, "Copy".
		click(m.x + 10, m.y + 2 + view.getFontMetrics(view.getBigBoldFont()).getHeight() * 3 / 2);
		assertEquals("menu: Copy", status());

		click("tab.sub");
		// (120, 435) is on the sub-view's button; its label, found at (20, 405), shows the
		// action's text.
		click(120, 435);
		assertEquals("The sub-view had its action", subLabelText());
		click("tab.none");
		assertTrue(((ButtonControl) view.get("tab.none")).getState());

		// The picture is dragged from its place onto the frame
		press(712, 502);
		drag(716, 506);
		drag(760, 500);
		release(784, 502);
		assertEquals("dropped on target", status());
		assertEquals(new Rectangle(772, 490, 24, 24), view.get("drag").getBounds());
	}

	@Test
	public void dialogAnswersReachTheirCallbacks() throws Exception {
		click("open.alert");
		assertEquals("An alert from the alert button.", ((TextControl) view.get("dialogBox.message")).getText());
		// Dialogs can be added after the click returns, so their buttons are polled for.
		clickWhenThere("dialogBox.centered.textbutton");
		assertEquals("alert: OK", status());
		assertNull(view.get("dialogBox.message"));

		click("open.yesno");
		clickWhenThere("dialogBox.right.textbutton");
		waitForStatus("yes/no: yes");
		click("open.yesno");
		clickWhenThere("dialogBox.left.textbutton");
		waitForStatus("yes/no: no");

		click("open.dialog");
		assertNotNull(view.get("dialogBox.picture"));
		clickWhenThere("dialogBox.close");
		assertEquals("dialog: closed", status());
		assertNull(view.get("dialogBox.picture"));
		// Closing the dialog removes its contents and hides the back panel.
		assertFalse(view.get("dialogback").isVisible());
	}

	@Test
	public void eachAnimationKindEndsInItsState() throws Exception {
		String[] kinds = { "anim.fade", "anim.move", "anim.scale", "anim.rotate", "anim.constraint", "anim.group" };
		for (String kind : kinds) {
			click(kind);
		}
		runAnimations();
		assertEquals(0f, view.get("backimg").getAlpha(), 0f);
		assertEquals(460, view.get("mover").getBounds().x);
		assertEquals(2.0, ((ImageControl) view.get("image")).getScale(), 0);
		// Scale 2 doubles the 48 by 32 image to 96 by 64 around the same top left corner.
		assertEquals(new Rectangle(520, 410, 96, 64), view.get("image").getBounds());
		PixmapUI rotated = (PixmapUI) view.get("state").getControlUI();
		assertEquals(Math.PI / 2, rotated.getRotation(), 0);
		// The button's UI takes its image on each paint and keeps the centre it was given
		rotated.getImage(view.get("state"));
		assertEquals(new Point(50, 66), rotated.getRotationCenter());
		assertEquals(490, view.get("bar").getBounds().x + view.get("bar").getBounds().width);
		assertTrue(view.get("star2").isVisible());

		// A second click on each kind runs it back, to the starting values checked below.
		for (String kind : kinds) {
			click(kind);
		}
		runAnimations();
		assertEquals(1f, view.get("backimg").getAlpha(), 0f);
		assertEquals(260, view.get("mover").getBounds().x);
		assertEquals(new Rectangle(520, 410, 48, 32), view.get("image").getBounds());
		assertEquals(0, rotated.getRotation(), 0);
		assertEquals(300, view.get("bar").getBounds().x + view.get("bar").getBounds().width);
		assertFalse(view.get("star2").isVisible());
	}

	@Test
	public void theSpriteCrossesTheScreenFrameByFrame() {
		click("sprite");
		GraphicContext g = canvas();
		// 122 frames carry the sprite past x 980 and set "sprite: arrived".
		for (int i = 0; i < 122; i++) {
			AnimationEngine.getInstance().renderAnimationFrame(g, view);
		}
		assertEquals("sprite: arrived", status());
		assertTrue(view.fSprite.getBounds().x > 980);
	}

	@Test
	public void aScrolledFieldTakesClicksAtItsLeftEdgeAndTypingOverItsSelection() {
		// 40 characters of 6 px scroll the field; a click at its left edge lands on the first shown
		click("field");
		type("abcdefghijklmnopqrstuvwxyz0123456789ABCD");
		TextFieldControl field = (TextFieldControl) view.get("field");
		Rectangle f = field.getBounds();
		press(f.x, f.y + 10);
		// The caret lands on the first shown character: with a 120 px wide field, 40 - 120 / 6
		// gives 20.
		assertEquals(40 - f.width / 6, field.getCaretPosition());
		release(f.x + 1, f.y + 10);
		field.selectAll();
		// Typing over a full selection replaces the text with "z", which the next paint draws.
		type("z");
		view.paint(canvas());
		assertTrue(drawn.toString(), drawn.stream().anyMatch(s -> s.startsWith("z@")));

		// Cut leaves a read-only field's text; a field without a foreground draws in black
		field.setEditable(false);
		field.selectAll();
		view.keyPressed(new KeyEvent(view, 401, 0, 1 << 7, 88, 'x'));
		// The field is read-only, so the cut shortcut leaves "z" in place.
		assertEquals("z", field.getText());
		// A field built for a name with no properties takes a black foreground.
		assertEquals(Color.black, new TextFieldControl(view, "other", view.getProperties(), view.getStrings()).getForeground());
	}

	@Test
	public void aTextButtonFontWithoutASizeTakesTheStandardFontSize() {
		Control send = view.get("send");
		UIProperties ui = new UIProperties();
		ui.put("send.font", "dialog");
		TextButtonControlUI buttonUI = new TextButtonControlUI();
		buttonUI.install(view, ui, send);
		drawn.clear();
		buttonUI.paint(canvas(), send);
		Rectangle b = send.getBounds();
		// "Send" is 4 characters, each half the standard size wide; the text starts where that
		// width is centred in the button.
		int width = 4 * (view.getStandardFont().getSize() / 2);
		assertTrue(drawn.toString(), drawn.get(0).startsWith("Send@" + (b.x + (b.width - width) / 2) + ","));
	}

	@Test
	public void aReleasedTableHearsNoMoreFromItsModelOrScrollbar() {
		EventListControl events = (EventListControl) view.get("events");
		ScrollbarControl bar = (ScrollbarControl) view.get("eventsbar");
		// After release the table no longer listens to its model or scrollbar, so the first string
		// it paints stays the same.
		events.release();
		drawn.clear();
		events.paint(canvas());
		String first = drawn.get(0);
		bar.setValues(3, 1, 0, 99);
		bar.fireAdjustments(0, 0);
		events.getModel().fireTableChanged(new TableModelEvent(events.getModel()));
		// The bar itself took the new values; only the table ignored them.
		assertEquals(1, bar.getVisibleAmount());
		drawn.clear();
		events.paint(canvas());
		assertEquals(first, drawn.get(0));
	}

	// ---- helpers

	private String subLabelText() {
		return ((TextControl) view.insideComponent(new Point(20, 405))).getText();
	}

	/** Each animation has run past its end by the last tick; delayed ones start on an earlier tick. */
	private void runAnimations() throws InterruptedException {
		// Two ticks 650 ms apart: delayed animations start on the first tick, and every one is
		// past its end by the second. layout then applies the final values to the bounds.
		for (int i = 0; i < 2; i++) {
			Thread.sleep(650);
			TIMING.tick();
		}
		view.layout();
	}

	private void clickWhenThere(String name) throws InterruptedException {
		// Polls up to 100 times 20 ms for the control, then lays out so it has bounds before the
		// click.
		for (int i = 0; i < 100 && view.get(name) == null; i++) {
			Thread.sleep(20);
		}
		view.layout();
		click(name);
	}

	private void waitForStatus(String text) throws InterruptedException {
		// Polls up to 2 seconds for the status, then asserts it.
		for (int i = 0; i < 100 && !text.equals(status()); i++) {
			Thread.sleep(20);
		}
		assertEquals(text, status());
	}

	private String status() {
		return ((TextControl) view.get("status")).getText();
	}

	private void click(String name) {
		// Clicks the middle of the control's bounds.
		Rectangle b = view.get(name).getBounds();
		click(b.x + b.width / 2, b.y + b.height / 2);
	}

	private void click(int x, int y) {
		press(x, y);
		release(x, y);
	}

	private void press(int x, int y) {
		view.mousePressed(new MouseEvent(view, 501, 0, 0, x, y, 1, false));
	}

	private void drag(int x, int y) {
		view.mouseDragged(new MouseEvent(view, 506, 0, 0, x, y, 0, false));
	}

	private void release(int x, int y) {
		view.mouseReleased(new MouseEvent(view, 502, 0, 0, x, y, 1, false));
	}

	private void move(int x, int y) {
		view.mouseMoved(new MouseEvent(view, 503, 0, 0, x, y, 0, false));
	}

	private void type(String text) {
		for (char c : text.toCharArray()) {
			view.keyTyped(new KeyEvent(view, 400, 0, 0, 0, c));
		}
	}

	private void key(int code, char c) {
		view.keyPressed(new KeyEvent(view, 401, 0, 0, code, c));
		view.keyReleased(new KeyEvent(view, 402, 0, 0, code, c));
	}

	/** A graphic context that keeps its font and colour, draws nothing and notes the strings and images. */
	private GraphicContext canvas() {
		// Slot 0 is the font, starting as the view's standard font; slot 1 is the colour, starting
		// null.
		Object[] state = { view.getStandardFont(), null };
		// A JOGL one, as the panel's painting needs
		return (GraphicContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { JOGLGraphicContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "setFont":
						// As the JOGL contexts do, a null font keeps the current one
						state[0] = args[0] != null ? args[0] : state[0];
						return null;
					case "getFont":
						return state[0];
					case "setColor":
						state[1] = args[0];
						return null;
					case "getColor":
						return state[1];
					case "getFontMetrics":
						// With no argument it measures the current font.
						return FontMetrics.createInstanceForFont((Font<?>) (args == null ? state[0] : args[0]));
					case "create":
						// Sub-contexts are this same proxy, so they share its font and colour and
						// note into the same list.
						return proxy;
					case "drawString":
					case "drawImage":
						// Notes the string or the pixmap, whose toString is its file name, with x
						// and y.
						drawn.add(args[0] + "@" + args[1] + "," + args[2]);
						// A proxy method with a boolean return must not return null, so it answers
						// false.
						return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
					default:
						return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
					}
				});
	}

	private static Pixmap pixmap(int w, int h, String name) {
		return (Pixmap) Proxy.newProxyInstance(ToolkitViewTest.class.getClassLoader(), new Class<?>[] { Pixmap.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getWidth":
						return w;
					case "getHeight":
						return h;
					case "toString":
						return name;
					case "hashCode":
						// hashCode and equals go by identity, so a pixmap works as a key and
						// equals only itself.
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						Class<?> t = method.getReturnType();
						return t == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
