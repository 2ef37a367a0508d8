/*
 * Builds a GL2 canvas inside an AWT frame, hands the canvas's GL callbacks to an
 * AbstractRenderLoop, and lets an Animator drive those callbacks on its own thread. The binding's
 * initializer is wrapped so that the untouched GL is kept for the debug and trace pipelines, and
 * so that a latch opens for waitInit once the initializer has run. Window changes go through
 * onEventThread, which blocks until the AWT event thread has made them. View changes and every
 * loop callback share the loop's monitor, so a frame is never drawn with a view half swapped. The
 * frame is also the cursor manager of each view it shows.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.SoundEngine;
import com.ralretia.ui.AWTClipboardManager;
import com.ralretia.ui.controls.ClipboardManager;
import com.ralretia.util.Config;
import com.ralretia.views.CursorManager;
import com.ralretia.views.View;
import com.jogamp.opengl.util.Animator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.media.opengl.DebugGL2;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.GLRunnable;
import javax.media.opengl.TraceGL2;
import javax.media.opengl.awt.GLCanvas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game window: an AWT frame holding a GL canvas, whose animator runs an AbstractRenderLoop
 * over the current view. Input on the canvas reaches the view through a JOGLInputEngine, drained
 * by the loop on the GL thread. The frame is also the views' cursor manager, and gives them the
 * system clipboard.
 */
public class JOGLGameFrame implements GameFrame, CursorManager {

	private static final Logger log = LoggerFactory.getLogger(JOGLGameFrame.class);

	/** The frame rate until setFrameRate changes it. */
	public static final int DEFAULT_FRAME_RATE = 60;

	private final Frame fFrame;
	/** Package-visible for the tests, which read its pixels back. */
	final GLCanvas fCanvas;
	private final Animator fAnimator;
	/**
	 * The same instance goes to the loop, so setFrameRate reaches the loop through this reference.
	 */
	private final FrameSyncer fSyncer = new FrameSyncer(DEFAULT_FRAME_RATE);
	private final AbstractRenderLoop fLoop;
	private final ClipboardManager fClipboard = new AWTClipboardManager();
	/**
	 * Counted down by the wrapped initializer after the binding's code has run. If the context is
	 * created again, it counts down again, which a spent latch ignores.
	 */
	private final CountDownLatch fInit = new CountDownLatch(1);

	/** The GL the context was created with, under any debug or trace pipeline. */
	private GL fPlainGL;
	/**
	 * installPipeline reads both flags together, so the debug and trace wrappers can be switched
	 * on and off independently.
	 */
	private boolean fDebug;
	private boolean fTrace;
	/**
	 * The last predefined cursor type passed to set, which show restores after hide.
	 */
	private int fCursor = DEFAULT_CURSOR;
	/**
	 * Created on the first hide and reused afterwards.
	 */
	private Cursor fHiddenCursor;

	/**
	 * Opens the window with a canvas of width x height, or full screen, and starts rendering. The
	 * initializer and the tickers are the binding's; they run on the GL thread. The settings reach
	 * the loop before its GL initialisation: opengl.glsl=true draws through the GLSL context (the
	 * GL2 profile has shaders); opengl.glyph_debug=true shows its glyph atlas in a window, whose
	 * key releases write the atlas to opengl.glyph_debug.file (empty: "pouet" in the temporary
	 * directory).
	 */
	JOGLGameFrame(boolean fullScreen, int width, int height, Config config, final RenderLoopInitializer initializer,
			List<RenderLoopTicker> preRender, List<RenderLoopTicker> postRender) {
		// Always the GL2 profile, whatever the configuration says.
		GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL2));
		fCanvas = new GLCanvas(caps);
		// pack sizes the window from this preferred size, so in windowed mode the canvas opens at
		// width x height.
		fCanvas.setPreferredSize(new java.awt.Dimension(width, height));

		// The plain GL is stored before the binding's initializer runs, and the latch opens only
		// after it returns, so waitInit never returns while that initializer is still running.
		RenderLoopInitializer init = new RenderLoopInitializer() {
			public void run(GL gl, JOGLTextureCapabilities textureCapabilities) {
				fPlainGL = gl;
				initializer.run(gl, textureCapabilities);
				fInit.countDown();
			}
		};
		// The middle ticker list is a new empty list. The input engine registers its listeners on
		// the canvas as it is built, before the window is shown.
		fLoop = new AbstractRenderLoop(fSyncer, new Dimension(width, height), null, new AWTPackRectFont.Factory(), init, preRender,
				new ArrayList<RenderLoopTicker>(), postRender, new JOGLInputEngine(this, fCanvas), SoundEngine.getInstance());
		// Set before the animator starts, so the configuration is in place for the loop's GL
		// initialisation.
		fLoop.setConfig(new JOGLConfiguration(config));
		String dumpFile = config.getProperty("opengl.glyph_debug.file", "");
		JOGLES2GraphicContext.debugGlyphCache(!config.getBooleanProperty("opengl.glyph_debug", false) ? null
				: dumpFile.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "pouet") : new File(dumpFile));
		// Added before the animator starts, so the first GL callbacks already reach the loop.
		fCanvas.addGLEventListener(new LoopListener());

		fFrame = new Frame();
		fFrame.setLayout(new BorderLayout());
		fFrame.add(fCanvas, BorderLayout.CENTER);
		// The animator is stopped before the frame is disposed, so no frame is drawn into a canvas
		// being released.
		fFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				fAnimator.stop();
				fFrame.dispose();
			}
		});
		onEventThread(new Runnable() {
			public void run() {
				// AWT only allows setUndecorated before the frame becomes displayable, which
				// setFullScreenWindow makes it. A screen without full screen support gets a
				// packed, decorated window instead.
				if (fullScreen && getDevice().isFullScreenSupported()) {
					fFrame.setUndecorated(true);
					getDevice().setFullScreenWindow(fFrame);
				} else {
					fFrame.pack();
					fFrame.setVisible(true);
				}
				// Focus on the canvas lets its key listener, the input engine, receive keys
				// without a click first.
				fCanvas.requestFocusInWindow();
			}
		});
		// Created only after the window is shown, and started at once; from here on the GL
		// callbacks run on the animator's thread.
		fAnimator = new Animator(fCanvas);
		fAnimator.start();
	}

	/**
	 * Runs r on the AWT event thread and waits for it.
	 */
	private static void onEventThread(Runnable r) {
		// invokeAndWait throws an Error when called from the event thread itself, so in that case
		// r runs directly.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			try {
				EventQueue.invokeAndWait(r);
			} catch (Exception e) {
				// Both an interrupt while waiting and an exception thrown by r end up as an
				// IllegalStateException.
				throw new IllegalStateException(e);
			}
		}
	}

	private GraphicsDevice getDevice() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	/**
	 * Runs the loop under its lock, so setView never changes views in the middle of a frame; on
	 * reshape the views learn their new container size before the loop lays them out again.
	 */
	private class LoopListener implements GLEventListener {
		/**
		 * All four callbacks lock fLoop, the same monitor setView takes, so a view swap always
		 * falls between frames.
		 */
		public void init(GLAutoDrawable drawable) {
			synchronized (fLoop) {
				fLoop.init(drawable);
			}
		}

		public void dispose(GLAutoDrawable drawable) {
			synchronized (fLoop) {
				fLoop.dispose(drawable);
			}
		}

		public void display(GLAutoDrawable drawable) {
			synchronized (fLoop) {
				fLoop.display(drawable);
			}
		}

		public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			synchronized (fLoop) {
				// Both the current view and the one still fading out learn the new size before the
				// loop reshapes, so both lay out for the same container.
				if (fLoop.getView() != null) {
					fLoop.getView().containerSizeChanged(width, height);
				}
				if (fLoop.getOldView() != null) {
					fLoop.getOldView().containerSizeChanged(width, height);
				}
				fLoop.reshape(drawable, x, y, width, height);
			}
		}
	}

	/* ================================================================================ */
	/* GameFrame */
	/* ================================================================================ */

	/**
	 * True when the screen takes a full screen window, which setFullscreen then switches to
	 * without rebuilding the GL context.
	 */
	public boolean canSwitchOnTheFly() {
		return getDevice().isFullScreenSupported();
	}

	/**
	 * The smallest size of the canvas; the window adds its borders.
	 */
	public void setMinimumSize(final int width, final int height) {
		onEventThread(new Runnable() {
			public void run() {
				// The insets are the frame's borders. For example, an 800x600 canvas inside
				// borders of 8 left, 8 right, 30 top and 8 bottom gives a minimum frame size of
				// 816x638.
				Insets in = fFrame.getInsets();
				fFrame.setMinimumSize(new java.awt.Dimension(width + in.left + in.right, height + in.top + in.bottom));
			}
		});
	}

	public boolean isDebug() {
		return fDebug;
	}

	/**
	 * Debug checks the GL error after every call (DebugGL2, which throws a GLException), from the
	 * next frame on.
	 */
	public void setDebug(boolean b) {
		fDebug = b;
		installPipeline();
	}

	/**
	 * Trace logs every GL call to System.err (TraceGL2), from the next frame on.
	 */
	public void trace(boolean trace) {
		fTrace = trace;
		installPipeline();
	}

	private void installPipeline() {
		// With false, invoke queues the runnable and returns at once. The runnable runs on the GL
		// thread, with the context current, at the next display.
		fCanvas.invoke(false, new GLRunnable() {
			public boolean run(GLAutoDrawable drawable) {
				// Each call starts from the plain GL rather than the current one, so the chain is
				// rebuilt every time: turning a flag off drops its wrapper, and repeating a call
				// never wraps twice. Before init has stored the plain GL, the drawable's GL is
				// used.
				GL gl = fPlainGL != null ? fPlainGL : drawable.getGL();
				if (fDebug) {
					gl = new DebugGL2(gl.getGL2());
				}
				if (fTrace) {
					// With both flags set, the trace wraps the debug GL, so each call is logged
					// before the debug layer runs it and checks its error.
					gl = new TraceGL2(gl.getGL2(), System.err);
				}
				drawable.setGL(gl);
				return true;
			}
		});
	}

	public boolean isFullscreen() {
		// True only while this frame is the device's full screen window; a frame maximized by the
		// fallback in setFullscreen does not count.
		return getDevice().getFullScreenWindow() == fFrame;
	}

	/**
	 * Returns once the GL context is ready and the loop's initialisation ran.
	 */
	public void waitInit() {
		try {
			fInit.await();
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller, and the method returns without the
			// latch having opened.
			Thread.currentThread().interrupt();
		}
	}

	public void stopRendering() {
		// pause stops the display calls but keeps the animator, which startRendering resumes.
		fAnimator.pause();
	}

	public void startRendering() {
		fAnimator.resume();
	}

	public void setFrameRate(int fps) {
		fSyncer.setFrameRate(fps);
	}

	/**
	 * Switches the window to full screen, or maximizes it when the screen does not take full
	 * screen windows.
	 */
	public void setFullscreen() {
		onEventThread(new Runnable() {
			public void run() {
				if (getDevice().isFullScreenSupported()) {
					getDevice().setFullScreenWindow(fFrame);
				} else {
					// The fallback keeps the window's decorations.
					fFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
				}
			}
		});
	}

	public void setTitle(final String name) {
		onEventThread(new Runnable() {
			public void run() {
				fFrame.setTitle(name);
			}
		});
	}

	/**
	 * The GL viewport, null until the GL context is ready.
	 */
	public Rectangle getViewport() {
		return fLoop.getViewport();
	}

	public int getHeight() {
		// The canvas size, without the window's borders, and 0 before the canvas is laid out.
		return fCanvas.getHeight();
	}

	public int getWidth() {
		return fCanvas.getWidth();
	}

	/**
	 * Sets the canvas size; the window grows or shrinks around it.
	 */
	public void setSize(final Dimension dim) {
		onEventThread(new Runnable() {
			public void run() {
				// pack works from the preferred size, so the frame is resized around the new
				// canvas size.
				fCanvas.setPreferredSize(new java.awt.Dimension(dim.width, dim.height));
				fFrame.pack();
			}
		});
	}

	public View getOldView() {
		return fLoop.getOldView();
	}

	public View getView() {
		return fLoop.getView();
	}

	/**
	 * Shows v, fading as v's fade behavior (or the loop's) says, from the next frame on. The view
	 * gets this frame as cursor manager, the system clipboard, and the canvas size as its container
	 * size.
	 */
	public void setView(View v) {
		v.setCursorManager(this);
		v.setClipboardManager(fClipboard);
		// A canvas not yet laid out has size 0; the view then gets its size later from the reshape
		// callback, which tells the current view.
		if (fCanvas.getWidth() > 0 && fCanvas.getHeight() > 0) {
			v.containerSizeChanged(fCanvas.getWidth(), fCanvas.getHeight());
			v.invalidateLayout();
		}
		log.debug("setView {}", v);
		// This is the monitor the GL callbacks hold, so the swap waits for any frame in progress
		// to finish.
		synchronized (fLoop) {
			fLoop.setView(v);
		}
	}

	/* ================================================================================ */
	/* CursorManager */
	/* ================================================================================ */

	/**
	 * The CursorManager codes are java.awt.Cursor's predefined types.
	 */
	public void set(int type) {
		fCursor = type;
		// getPredefinedCursor throws IllegalArgumentException for a code outside its predefined
		// range.
		fCanvas.setCursor(Cursor.getPredefinedCursor(type));
	}

	public void hide() {
		if (fHiddenCursor == null) {
			// A new TYPE_INT_ARGB image is all zero, so its single pixel is fully transparent.
			// fCursor is left alone so that show can restore it.
			fHiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB),
					new java.awt.Point(0, 0), "hidden");
		}
		fCanvas.setCursor(fHiddenCursor);
	}

	/**
	 * Shows the cursor last set.
	 */
	public void show() {
		set(fCursor);
	}
}
