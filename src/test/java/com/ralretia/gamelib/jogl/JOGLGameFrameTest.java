/*
 * Drives the real JOGL game window end to end, once per renderer. A class-wide setup installs a
 * GameHelper delegate that serves properties, images and the locale from the test resources.
 * Before each test, openWindow reuses the shared frame or reopens it with that test's renderer.
 * Views are built with installUI and init, then shown with setView and awaited. The checks read
 * pixels back on the GL thread, drive the window with the AWT robot, or run GL code directly in
 * the canvas's context. The frame, its renderer flag and the robot are static state shared by
 * every test and both parameter runs.
 */
package com.ralretia.gamelib.jogl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Config;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;
import com.ralretia.views.View;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;
import com.ralretia.gamelib.jogl.quads.CombinedShaderState;
import com.ralretia.gamelib.jogl.quads.QuadRuns;
import com.jogamp.opengl.util.PMVMatrix;
import com.jogamp.opengl.util.packrect.Rect;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Consumer;

import javax.media.opengl.GL;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.GL2ES2;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The game window opened through GraphicToolkit shows views built from UI files in the test
 * resources, and takes input from the AWT robot. The drawn pixels are read back from the GL
 * back buffer after the loop painted a frame. The controls come from a test factory that maps a
 * type to the ui.controls class of that name (the program's control factory is another issue's).
 * The drawing checks run with each renderer, the GL2 context and the GLSL one (opengl.glsl=true,
 * with its glyph atlas window); the others with the GL2 context only.
 */
@RunWith(Parameterized.class)
public class JOGLGameFrameTest {

	/**
	 * JUnit runs every test for one value before the next value, so openWindow reopens the window
	 * only once, when the run switches.
	 */
	@Parameters(name = "opengl.glsl={0}")
	public static Collection<Object[]> renderers() {
		return Arrays.asList(new Object[][] { { false }, { true } });
	}

	private final boolean fGLSL;

	public JOGLGameFrameTest(boolean glsl) {
		fGLSL = glsl;
	}

	static class FirstView extends AbstractView {
		/**
		 * Polled by waitFor on the test thread, so volatile keeps a write made on another thread
		 * visible.
		 */
		volatile String fAction;

		FirstView() {
			super(320, 240);
		}

		@Override
		public void actionPerformed(Object source, String action, InputEvent event) {
			fAction = action;
		}
	}

	static class SecondView extends AbstractView {
		SecondView() {
			super(320, 240);
		}
	}

	/**
	 * Shared by all tests and both runs; openWindow replaces it only when the renderer changes.
	 */
	private static GameFrame frame;
	/** The renderer of the open window. */
	private static Boolean frameGLSL;
	private static Robot robot;
	/**
	 * Where the GLSL window's glyph debug output writes the atlas, 1024*512 bytes once complete.
	 */
	private static final File ATLAS = new File("target/glyph-atlas");

	@BeforeClass
	public static void setUp() throws Exception {
		// A dynamic proxy implements just the delegate calls these tests use; any other method
		// returns false if it returns boolean, and null otherwise.
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(JOGLGameFrameTest.class.getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "loadProperties":
						UIProperties p = new UIProperties();
						// A missing resource gives empty properties rather than an error.
						InputStream in = JOGLGameFrameTest.class.getResourceAsStream("/" + args[0]);
						if (in != null) {
							p.load(in, "UTF-8");
						}
						return p;
					case "loadImage":
						return GraphicToolkit.loadImage(JOGLGameFrameTest.class.getResource("/" + args[0]));
					case "getLocaleString":
						return "en";
					default:
						return method.getReturnType() == boolean.class ? false : null;
					}
				}));
		GraphicToolkit.setup(GraphicToolkit.JOGL);
		robot = new Robot();
	}

	/** Opens the window with this test's renderer, closing one with the other. */
	@Before
	public void openWindow() throws Exception {
		// Unboxes the stored flag; the window is kept when it already runs this test's renderer.
		if (frameGLSL != null && frameGLSL == fGLSL) {
			return;
		}
		if (frame != null) {
			// Stops the loop first, then disposes the enclosing Swing window on the event thread;
			// invokeAndWait lets the disposal finish before the new window is made.
			frame.stopRendering();
			Window window = SwingUtilities.getWindowAncestor(((JOGLGameFrame) frame).fCanvas);
			SwingUtilities.invokeAndWait(window::dispose);
		}
		Properties settings = new Properties();
		settings.setProperty("opengl.glsl", Boolean.toString(fGLSL));
		// The glyph debug window and its atlas file are on only with GLSL, which the atlas test
		// relies on.
		settings.setProperty("opengl.glyph_debug", Boolean.toString(fGLSL));
		settings.setProperty("opengl.glyph_debug.file", ATLAS.getPath());
		// Set before createGameFrame, so the new window is made with these settings.
		JOGLBinding.setConfig(new Config(settings));
		frame = GraphicToolkit.createGameFrame(false, 320, 240);
		// Blocks until the window is initialised, so tests can draw and read back at once.
		frame.waitInit();
		frameGLSL = fGLSL;
	}

	/** Shows the view once it is open and the view it replaces is gone. */
	/** Other tests in this JVM don't pay for the frames. */
	@AfterClass
	public static void stopRendering() {
		frame.stopRendering();
	}

	private static <V extends AbstractView> V show(V view) throws Exception {
		frame.setView(build(view));
		// Returns only once the view is OPEN and no old view is left, so a cross-fade from the
		// previous view has ended.
		waitFor(() -> view.getOpenState() == View.OPEN && frame.getOldView() == null);
		return view;
	}

	private static <V extends AbstractView> V build(V view) throws Exception {
		view.setFontCache(AbstractView.createFontCache());
		view.setControlFactory(new ControlFactory() {
			@Override
			public Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings) {
				try {
					// The UI file's type names a class in ui.controls, built through its (View,
					// String, UIProperties, UIProperties) constructor; a missing class or
					// constructor becomes IllegalArgumentException.
					return (Control) Class.forName("com.ralretia.ui.controls." + type)
							.getConstructor(View.class, String.class, UIProperties.class, UIProperties.class)
							.newInstance(v, name, ui, strings);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(e);
				}
			}
		});
		// installUI makes the controls, then init runs, both before the caller hands the view to
		// setView.
		view.installUI();
		view.init();
		return view;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Fails after 10 s, checked between 20 ms polls, so an unmet condition fails rather
			// than hangs.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The RGB of the pixel at x, y (top-left origin) of the frame drawn next. */
	private static int rgb(int x, int y) {
		ByteBuffer buf = ByteBuffer.allocateDirect(4);
		((JOGLGameFrame) frame).fCanvas.invoke(true, drawable -> {
			// GL rows count from the bottom, so y 0 is row height - 1.
			drawable.getGL().glReadPixels(x, drawable.getHeight() - 1 - y, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buf);
			return true;
		});
		// Drops alpha and masks each byte to 0..255, packing 0xRRGGBB.
		return (buf.get(0) & 255) << 16 | (buf.get(1) & 255) << 8 | (buf.get(2) & 255);
	}

	/** How many pixels of the rectangle have the colour, give or take 40 per channel. */
	private static int count(Rectangle r, int color) {
		ByteBuffer buf = ByteBuffer.allocateDirect(r.width * r.height * 4);
		((JOGLGameFrame) frame).fCanvas.invoke(true, drawable -> {
			// The rectangle's bottom row is GL row height - y - h; e.g. y 200, h 30 in a canvas
			// 240 high reads rows 10 to 39.
			drawable.getGL().glReadPixels(r.x, drawable.getHeight() - r.y - r.height, r.width, r.height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buf);
			return true;
		});
		int n = 0;
		for (int i = 0; i < r.width * r.height; i++) {
			int dr = (buf.get(i * 4) & 255) - (color >> 16 & 255);
			int dg = (buf.get(i * 4 + 1) & 255) - (color >> 8 & 255);
			int db = (buf.get(i * 4 + 2) & 255) - (color & 255);
			// Each channel must lie strictly within 40, so colours a few units off after blending
			// still count.
			if (Math.abs(dr) < 40 && Math.abs(dg) < 40 && Math.abs(db) < 40) {
				n++;
			}
		}
		return n;
	}

	private static void click(Control c) {
		// Control bounds are in canvas pixels, so the canvas's screen origin is added to aim the
		// robot at the control's centre.
		java.awt.Point p = ((JOGLGameFrame) frame).fCanvas.getLocationOnScreen();
		Rectangle r = c.getBounds();
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	public void showsTheControlsOfItsUIFileWhereTheLayoutPutsThem() throws Exception {
		FirstView view = show(new FirstView());

		// Positions come from the UI file in the test resources at the 320x240 view size.
		assertEquals(new Rectangle(10, 10, 100, 60), view.getControlByName("tiles").getBounds());
		assertEquals(new Rectangle(120, 10, 40, 40), view.getControlByName("icon").getBounds());
		assertEquals(new Rectangle(10, 80, 150, 30), view.getControlByName("title").getBounds());
		// ok sits 10 pixels from the right and bottom edges: 320 - 80 - 10 = 230 and 240 - 30 - 10
		// = 200.
		assertEquals(new Rectangle(230, 200, 80, 30), view.getControlByName("ok").getBounds());

		// solid background, image background (teal), the opaque half of the image, and under its
		// transparent half the background again
		assertEquals(0xC80000, rgb(300, 150));
		assertEquals(0x008080, rgb(50, 40));
		assertEquals(0xFF00FF, rgb(125, 30));
		assertEquals(0xC80000, rgb(155, 30));
		// the button: its back colour, and its yellow label
		assertEquals(0x0000C8, rgb(232, 202));
		assertTrue(count(new Rectangle(230, 200, 80, 30), 0xFFFF00) > 20);
		// the static text, white, in the font loaded from the UI file's font.title
		assertEquals("DejaVu Sans Bold", ((java.awt.Font) view.getFont("title").getPlatformObject()).getFontName());
		assertTrue(count(new Rectangle(10, 80, 150, 30), 0xFFFFFF) > 50);
	}

	@Test
	public void aRealizedImageIsUploadedOnTheGLThread() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		Pixmap image = GraphicToolkit.loadImage(JOGLGameFrameTest.class.getResource("/img/tile.png"));
		AtomicIntegerArray progress = new AtomicIntegerArray(new int[] { -1, -1 });
		// Both slots start at -1, so waitFor sees only a callback that really happened.
		GraphicToolkit.setConvertCallback((value, max) -> {
			progress.set(0, value);
			progress.set(1, max);
		}, 1);
		GraphicToolkit.realize(image);
		// progress is told after the upload: the first of one
		waitFor(() -> progress.get(1) == 1);
		assertEquals(0, progress.get(0));
		assertTrue(image.isReady());
	}

	@Test
	public void resizingTheWindowLaysTheViewOutAgain() throws Exception {
		FirstView view = show(new FirstView());
		try {
			frame.setSize(new Dimension(400, 300));
			// At 400x300, the 10-pixel margins put ok at 400 - 90 = 310 and 300 - 40 = 260.
			waitFor(() -> view.getControlByName("ok").getBounds().equals(new Rectangle(310, 260, 80, 30)));
			assertEquals(0x0000C8, rgb(312, 262));
			assertEquals(400, frame.getViewport().width);
		} finally {
			// Restored in finally so later tests, which share the frame, see 320x240 again.
			frame.setSize(new Dimension(320, 240));
			waitFor(() -> frame.getWidth() == 320 && frame.getHeight() == 240);
		}
	}

	@Test
	public void switchingViewsCrossFades() throws Exception {
		show(new FirstView());
		// setView without show, so the loop below watches the fade instead of waiting for its end.
		frame.setView(build(new SecondView()));
		// red fading out under blue fading in, frame after frame, until only blue is left
		boolean mixed = false;
		long end = System.currentTimeMillis() + 10000;
		int color;
		do {
			assertTrue("timed out", System.currentTimeMillis() < end);
			color = rgb(300, 150);
			// Red and blue both above 30 means both views showed in one frame.
			mixed |= (color >> 16 & 255) > 30 && (color & 255) > 30;
		} while (color != 0x0000C8);
		assertTrue("no frame showed both views", mixed);
	}

	@Test
	public void aClickReachesTheViewsActionPerformed() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		FirstView view = show(new FirstView());
		click(view.getControlByName("ok"));
		waitFor(() -> "ok".equals(view.fAction));
	}

	@Test
	public void typingReachesTheTextField() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		FirstView view = show(new FirstView());
		TextFieldControl field = (TextFieldControl) view.getControlByName("name");
		click(field);
		// Keys go to the focused control, so the click must have given the field focus before
		// typing.
		waitFor(() -> view.focusedControl() == field);
		robot.keyPress(KeyEvent.VK_H);
		robot.keyRelease(KeyEvent.VK_H);
		robot.keyPress(KeyEvent.VK_I);
		robot.keyRelease(KeyEvent.VK_I);
		// The robot presses the keys without shift, giving lower case.
		waitFor(() -> "hi".equals(field.getText()));
	}

	@Test
	public void aKeyReleasedInTheGlyphAtlasWindowWritesTheAtlas() throws Exception {
		assumeTrue("the GLSL context's atlas", fGLSL);
		// Deleted first, so the length check sees only a file written during this test.
		ATLAS.delete();
		show(new FirstView());
		Frame[] atlas = new Frame[1];
		// The atlas window is found by its title among the showing AWT frames, polled until it
		// appears.
		waitFor(() -> (atlas[0] = Arrays.stream(Frame.getFrames())
				.filter(f -> f.isShowing() && "TextRenderer Debug Output".equals(f.getTitle())).findFirst().orElse(null)) != null);
		// a click into it, then a key
		java.awt.Point p = atlas[0].getLocationOnScreen();
		robot.mouseMove(p.x + 100, p.y + 100);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		try {
			// one byte a texel of the 1024x512 atlas
			waitFor(() -> ATLAS.length() == 1024 * 512);
		} finally {
			// Closed and disposed in finally, so the window never stays open for later tests.
			atlas[0].dispatchEvent(new WindowEvent(atlas[0], WindowEvent.WINDOW_CLOSING));
			SwingUtilities.invokeAndWait(atlas[0]::dispose);
		}
	}

	@Test
	public void theWheelReachesTheControlUnderThePointer() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		FirstView view = show(new FirstView());
		ScrollbarControl bar = (ScrollbarControl) view.getControlByName("wheel");
		// Starts the bar at value 0, so any positive value shows the wheel moved it.
		bar.setValues(0, 10, 0, 100);
		java.awt.Point p = ((JOGLGameFrame) frame).fCanvas.getLocationOnScreen();
		Rectangle r = bar.getBounds();
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
		// A positive amount scrolls down, so the value must rise from 0.
		robot.mouseWheel(2);
		waitFor(() -> bar.getValue() > 0);
	}

	/** A view that paints itself blue (0, 0, 200), then what the test draws. */
	static class DrawingView extends AbstractView {
		private final Consumer<JOGLGraphicContext> fDrawing;

		DrawingView(Consumer<JOGLGraphicContext> drawing) {
			super(320, 240);
			fDrawing = drawing;
		}

		@Override
		public void paintView(GraphicContext g) {
			// The background goes first, so a check can expect 0x0000C8 wherever the drawing
			// leaves it.
			g.setColor(new Color(0, 0, 200));
			g.fillRect(0, 0, 320, 240);
			// The cast gives the drawing the JOGL-only calls; a context of another type fails
			// here.
			fDrawing.accept((JOGLGraphicContext) g);
		}
	}

	private static Pixmap image(String name) throws Exception {
		return GraphicToolkit.loadImage(JOGLGameFrameTest.class.getResource(name));
	}

	@Test
	public void anArcRunsItsExtentFromItsStartAngle() throws Exception {
		// from 90 degrees (right of the centre) to 180 (above it)
		show(new DrawingView(g -> {
			g.setColor(Color.white);
			g.fillArc(160, 120, 40, 40, 90, 90);
		}));
		// (175, 105) is right of and above (160, 120) and lies in the drawn quarter; (145, 135),
		// left of and below it, stays background.
		assertEquals(0xFFFFFF, rgb(175, 105));
		assertEquals(0x0000C8, rgb(145, 135));
	}

	@Test
	public void twoClosedPolylinesStaySeparate() throws Exception {
		show(new DrawingView(g -> {
			g.setColor(Color.white);
			g.drawPolyline(new int[] { 20, 60, 60, 20 }, new int[] { 20, 20, 60, 20 }, 4);
			g.drawPolyline(new int[] { 200, 240, 240, 200 }, new int[] { 100, 100, 140, 100 }, 4);
		}));
		// The second square's 40-pixel outline must show white in its box.
		assertTrue(count(new Rectangle(195, 95, 50, 50), 0xFFFFFF) > 40);
		// no line from the first to the second
		assertEquals(0, count(new Rectangle(80, 30, 100, 60), 0xFFFFFF));
	}

	@Test
	public void aThinRectangleTakesItsColour() throws Exception {
		show(new DrawingView(g -> {
			g.setColor(Color.white);
			g.drawRect(40, 10, 20, 1);
		}));
		// A rectangle one pixel high still shows its top edge at y 10.
		assertEquals(0xFFFFFF, rgb(50, 10));
	}

	@Test
	public void drawTranslucentScalesToItsSize() throws Exception {
		Pixmap tile = image("/img/tile.png");
		show(new DrawingView(g -> g.drawTranslucent(tile, 100, 100, 40, 40, 1f)));
		// Drawn 40x40 at 100, 100, the tile must reach (135, 135) near its bottom right, so it is
		// scaled to fill the size.
		assertEquals(0x008080, rgb(135, 135));
	}

	@Test
	public void aRoundRectHasItsCornersAtItsCorners() throws Exception {
		show(new DrawingView(g -> {
			g.setColor(Color.white);
			g.fillRoundRect(100, 60, 100, 60, 40, 40);
		}));
		// inside the top-left and bottom-right arcs, and outside the top-left one
		assertEquals(0xFFFFFF, rgb(108, 68));
		assertEquals(0xFFFFFF, rgb(191, 111));
		// The corner arcs have radius 20, centred at (120, 80) and (180, 100): (108, 68) lies 17
		// from its centre and (191, 111) 16, both inside, while (101, 61) lies 27 away, outside.
		assertEquals(0x0000C8, rgb(101, 61));
	}

	@Test
	public void aFillAfterDrawTranslucentBlendsDuringAFade() throws Exception {
		Pixmap tile = image("/img/tile.png");
		show(new DrawingView(g -> {
			g.forceAlpha(0.5f);
			g.drawTranslucent(tile, 0, 0, 1f);
			g.setColor(Color.white);
			// At alpha 0.5, white over 0, 0, 200 gives about 128, 128, 228, the 0x8080E4 checked
			// below.
			g.fillRect(100, 100, 20, 20);
			g.resetForceAlpha();
		}));
		// half white over the blue
		assertEquals(1, count(new Rectangle(110, 110, 1, 1), 0x8080E4));
	}

	@Test
	public void aTranslucentOvalBlendsWhenBlendingWasOff() throws Exception {
		show(new DrawingView(g -> {
			// Blending is turned off first, so the translucent fill must turn it on for itself.
			g.resetComposite();
			g.setColor(new Color(255, 255, 255, 128));
			g.fillOval(160, 120, 30, 30);
		}));
		// Alpha 128 of 255 gives the same half mix, 0x8080E4.
		assertEquals(1, count(new Rectangle(160, 120, 1, 1), 0x8080E4));
	}

	@Test
	public void aTextureIsDrawnTheRightWayUp() throws Exception {
		Texture[] texture = new Texture[1];
		show(new DrawingView(g -> {
			// Made in the first paint and reused in every later frame.
			if (texture[0] == null) {
				// not flipped: its first rows, green, are its bottom, the last ones red its top
				g.resetOperationState();
				ByteBuffer data = ByteBuffer.allocateDirect(32 * 32 * 3);
				for (int i = 0; i < 32 * 32; i++) {
					// Texels 0 to 511, the first 16 rows, are green; the rest are red.
					data.put((byte) (i < 16 * 32 ? 0 : 255)).put((byte) (i < 16 * 32 ? 255 : 0)).put((byte) 0);
				}
				data.flip();
				// made as the view fades in: uploaded unscaled
				JOGLUtilities.pushUnitPixelTransfer(g.getGL());
				texture[0] = new Texture(g.getGL(), new TextureData(g.getGL().getGLProfile(), GL.GL_RGB, 32, 32, 0, GL.GL_RGB,
						GL.GL_UNSIGNED_BYTE, false, false, false, data, null));
				JOGLUtilities.popPixelTransfer(g.getGL());
			}
			g.drawImage(texture[0], 100, 100);
		}));
		// Drawn 32 high at 100, 100: y 108 lies in its top half, red, and y 124 in its bottom
		// half, green.
		assertEquals(0xFF0000, rgb(102, 108));
		assertEquals(0x00FF00, rgb(102, 124));
	}

	@Test
	public void paintHighlight2SamplesTheImage() throws Exception {
		Pixmap tile = image("/img/tile.png");
		show(new DrawingView(g -> g.paintHighlight2(tile, 100, 100, 0f, Color.white)));
		// (104, 104) lies inside the image at 100, 100 and must show the tile's teal.
		assertEquals(0x008080, rgb(104, 104));
	}

	@Test
	public void paintMTAfterAFillBlendsTheImage() throws Exception {
		Pixmap icon = image("/img/icon.png");
		show(new DrawingView(g -> {
			g.resetComposite();
			// The 10x10 fill in the corner leaves the checked pixels alone; it sets up the state
			// the multitexture draw must follow.
			g.fillRect(0, 0, 10, 10);
			g.paintMT(JOGLMultiTexturePart.multitexture(JOGLMultiTexturePart.texture(icon, JOGLMultiTexturePart.coords(0, 0, 1, 1),
					JOGLMultiTexturePart.envs())), 100, 100, 40, 40);
		}));
		// its opaque left half, and the blue under its transparent right half
		assertEquals(0xFF00FF, rgb(110, 120));
		// Drawn 40 wide from x 100: x 110 falls in its left half, x 130 in its right.
		assertEquals(0x0000C8, rgb(130, 120));
	}

	/**
	 * The glyph atlas grows, or at its largest is emptied, while a string's glyphs are added: each
	 * quad of the string still samples its glyph where the atlas then holds it.
	 */
	@Test
	public void aStringThatGrowsOrFillsTheGlyphAtlasSamplesItsGlyphsWhereTheyEnd() throws Exception {
		assumeTrue("the GLSL context's atlas", fGLSL);
		JOGLPackRectFont font = new AWTPackRectFont(com.ralretia.gamelib.Font.newFont("SansSerif", com.ralretia.gamelib.Font.PLAIN, 20));
		String caps = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		List<String> wrong = new ArrayList<>();
		((JOGLGameFrame) frame).fCanvas.invoke(true, drawable -> {
			GL2ES2 gl = drawable.getGL().getGL2ES2();
			long now = System.currentTimeMillis();
			// grown from 64x64, by each of the three layouts
			PackRectGlyphCacheES2 cache = new PackRectGlyphCacheES2(gl, 64, 64);
			// Here each quad takes 8 floats, its first uv pair at i * 8.
			wrong.addAll(samples(cache, font, caps, (FloatBuffer) cache.render(gl, font, caps, 0, 0, now).getUv().getBuffer(), 0, 8));
			cache = new PackRectGlyphCacheES2(gl, 64, 64);
			wrong.addAll(samples(cache, font, caps, cache.renderAsQuads(gl, font, caps, now).getUV().asFloatBuffer(), 0, 8));
			cache = new PackRectGlyphCacheES2(gl, 64, 64);
			// This layout interleaves uv with other floats, 24 per quad, the first uv pair at 2.
			wrong.addAll(samples(cache, font, caps, (FloatBuffer) cache.render(gl, font, caps, now).getBuffer(), 2, 24));
			// kept at 64x64 and full at E, which empties it: A to D are added again
			cache = new PackRectGlyphCacheES2(gl, 64, 64);
			cache.render(gl, font, "abcd", 0, 0, now);
			// Caps the packer at its present size, so the next string must make room by emptying
			// instead of growing.
			cache.packer.setMaxSize(64, 64);
			wrong.addAll(samples(cache, font, "ABCDEF", (FloatBuffer) cache.render(gl, font, "ABCDEF", 0, 0, now).getUv().getBuffer(), 0, 8));
			return true;
		});
		// Collects every mismatch and compares with "[]", so a failure lists all misplaced glyphs.
		assertEquals("[]", wrong.toString());
	}

	/** Two contexts, one drawing at 1.5 times the size: the other's text keeps its own size. */
	@Test
	public void aContextAtAnotherScaleRatioKeepsItsOwnFontSize() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		// in a GL context of their own, not the window's
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		// A 16x16 offscreen GL2 drawable gives a context apart from the window's; display() and
		// then makeCurrent make it current on this thread.
		GLOffscreenAutoDrawable offscreen = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 16, 16, null);
		offscreen.display();
		offscreen.getContext().makeCurrent();
		try {
			JOGLGL1GraphicContext scaled = new JOGLGL1GraphicContext(offscreen.getGL(), new Dimension(320, 240), new AWTPackRectFont.Factory(), null);
			JOGLGL1GraphicContext plain = new JOGLGL1GraphicContext(offscreen.getGL(), new Dimension(320, 240), new AWTPackRectFont.Factory(), null);
			com.ralretia.gamelib.Font font = com.ralretia.gamelib.Font.newFont("SansSerif", com.ralretia.gamelib.Font.PLAIN, 20);
			scaled.setScaleRatio(1.5f);
			scaled.setFont(font);
			plain.setFont(font);
			// 20 points at ratio 1.5 give 30, while plain keeps 20 although both share the font
			// object.
			assertEquals(30, scaled.getFontMetrics().getFont().getSize());
			assertEquals(20, plain.getFontMetrics().getFont().getSize());
		} finally {
			// Released and destroyed in finally, so the offscreen context never stays current on
			// the test thread.
			offscreen.getContext().release();
			offscreen.destroy();
		}
	}

	/** A family of the machine's font list that no UI file names comes at the standard 12 points. */
	@Test
	public void aFontFamilyOfTheListComesAtTheStandardSize() throws Exception {
		assumeFalse("not a drawing check", fGLSL);
		// Requires DejaVu Sans on the machine, as the UI-file font check does.
		assertEquals(12, AbstractView.createFontCache().getFont("DejaVu Sans").getSize());
	}

	/** A run of more quads than its buffers hold, 300 sharing one state, is drawn in parts. */
	@Test
	public void aRunOfMoreQuadsThanItsBuffersHoldIsDrawn() throws Exception {
		assumeTrue("the GLSL context's runs", fGLSL);
		((JOGLGameFrame) frame).fCanvas.invoke(true, drawable -> {
			GL2ES2 gl = drawable.getGL().getGL2ES2();
			PMVMatrix pmv = new PMVMatrix();
			CombinedShaderState shader = new CombinedShaderState(gl, null, pmv);
			QuadRuns.VBOSet vbo = new QuadRuns.VBOSet();
			vbo.init(gl, shader);
			QuadRuns runs = new QuadRuns(vbo);
			for (int i = 0; i < 300; i++) {
				// Quads at x 0 to 299, each 1x1; the check is that render completes without
				// throwing.
				runs.quad(i, 0, 1, 1);
			}
			// Enables the arrays render draws from; the finally turns those attributes and the
			// program off again, whatever happens.
			vbo.enable(gl);
			try {
				runs.render(pmv, shader, gl);
			} finally {
				gl.glDisableVertexAttribArray(shader.getPositionLocation());
				gl.glDisableVertexAttribArray(shader.getTexcoordLocation());
				gl.glDisableVertexAttribArray(shader.getAttributesLocation());
				shader.getShaderState().useProgram(gl, false);
			}
			return true;
		});
	}

	/** The glyphs whose quads (stride floats apart from offset) don't start at their rect's left, bottom in the atlas. */
	private static List<String> samples(PackRectGlyphCacheES2 cache, JOGLPackRectFont font, String text, FloatBuffer uv, int offset, int stride) {
		List<String> wrong = new ArrayList<>();
		for (int i = 0; i < text.length(); i++) {
			// A glyph with no backing rect counts as wrong.
			Rect r = cache.getBackingRect(font.get(text.charAt(i)));
			float tx = uv.get(offset + i * stride);
			float ty = uv.get(offset + i * stride + 1);
			// The expected uv is the rect's left and its top y + h, each divided by the atlas
			// size; e.g. x 32, y 0, h 24 in a 64x64 atlas gives 0.5, 0.375.
			if (r == null || tx != r.x() / (float) cache.getBackingStoreWidth() || ty != (r.y() + r.h()) / (float) cache.getBackingStoreHeight()) {
				wrong.add(text.charAt(i) + " at " + tx + "," + ty);
			}
		}
		return wrong;
	}
}
