/*
 * Runs the game's frames on a JOGL drawable through methods with GLEventListener's signatures:
 * init picks a graphic context for the GL profile and builds texture capabilities, display draws
 * one frame, reshape follows size changes. A frame runs the pre-render tickers, clears, lets the
 * listener and input engine act, ticks and paints the outgoing view then the current one with its
 * animations, and runs the rendering tickers; a finally block flushes, advances sound, runs
 * post-render tickers, prints GL statistics and waits on the frame syncer. setView swaps views,
 * keeping the previous one as oldView while it fades out.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrameListener;
import com.ralretia.gamelib.InputEngine;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.SoundEngine;
import com.ralretia.util.Utilities;
import com.ralretia.views.View;

import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractRenderLoop implements RenderLoop {

    /* ================================================================================ */
    /* Attributes */
    /* ================================================================================ */

    private static Logger log = LoggerFactory.getLogger(AbstractRenderLoop.class);

    private GLProfile glProfile;

    /**
     * Taken again from the drawable at each display and reshape.
     */
    private GL2ES2 gl;

    /**
     * Built once in init and handed to every ticker call.
     */
    private JOGLTextureCapabilities textureCaps;

    private Rectangle viewport;
    private AbstractJOGLGraphicContext graphicContext;
    private View view;
    /**
     * The outgoing view, painted under the current one until its open state reaches 0.
     */
    private View oldView;
    /**
     * Fade behavior setView uses when the new view reports -1.
     */
    private int fadeBehavior = 1;

    /**
     * Read only in init, so it must be set before init to choose the GLSL context.
     */
    private JOGLConfiguration config;
    /**
     * Drawable size; init sizes the viewport from the constructor value and reshape replaces it.
     */
    private Dimension size;

    private final GameFrameListener listener;
    private final JOGLFontFactory fontFactory;
    private final SoundEngine soundEngine;
    private final List<RenderLoopTicker> preRenderTickers;
    private final List<RenderLoopTicker> postRenderTickers;
    private final List<RenderLoopTicker> renderingTickers;
    private final FrameSyncer frameSyncer;
    private final InputEngine inputEngine;
    private final RenderLoopInitializer initializer;

    /* ================================================================================ */
    /* Life */
    /* ================================================================================ */

    public AbstractRenderLoop(FrameSyncer syncer, Dimension size, GameFrameListener listener, JOGLFontFactory fontFactory, RenderLoopInitializer init,
            List<RenderLoopTicker> preRender, List<RenderLoopTicker> render, List<RenderLoopTicker> postRender, InputEngine inputEngine,
            SoundEngine soundEngine) {
        this.size = size;
        this.listener = listener;
        this.fontFactory = fontFactory;
        preRenderTickers = preRender;
        postRenderTickers = postRender;
        renderingTickers = render;
        initializer = init;
        frameSyncer = syncer;
        this.soundEngine = soundEngine;
        this.inputEngine = inputEngine;
    }

    /* ================================================================================ */
    /*                                      Default Rendering */
    /* ================================================================================ */

    public void init(GLAutoDrawable drawable) {
        log.info("starting init");
        glProfile = drawable.getGLProfile();
        GL glHandle = drawable.getGL();
        log.debug("drawable {}", drawable);
        log.debug("glProfile {}", glProfile);
        log.debug("_gl {}", glHandle);

        gl = glHandle.getGL2ES2();
        log.debug("Before adding a debug GL");
        log.debug("GL class: " + gl.getClass().getName());
        log.debug("isGLES: " + (gl.isGLES() ? "true" : "false"));
        log.debug("isGLES1: " + (gl.isGLES1() ? "true" : "false"));
        log.debug("isGLES2: " + (gl.isGLES2() ? "true" : "false"));
        log.debug("isGL2ES1: " + (gl.isGL2ES1() ? "true" : "false"));
        log.debug("isGL2ES2: " + (gl.isGL2ES2() ? "true" : "false"));
        log.debug("isGL2: " + (gl.isGL2() ? "true" : "false"));
        log.debug("isGL2GL3: " + (gl.isGL2GL3() ? "true" : "false"));
        log.debug("isGL3: " + (gl.isGL3() ? "true" : "false"));
        log.debug("isGL3bc: " + (gl.isGL3bc() ? "true" : "false"));
        log.debug("isGL4: " + (gl.isGL4() ? "true" : "false"));
        log.debug("isGL4bc: " + (gl.isGL4bc() ? "true" : "false"));

        log.debug("_GL class: " + glHandle.getClass().getName());
        log.debug("isGLES: " + (glHandle.isGLES() ? "true" : "false"));
        log.debug("isGLES1: " + (glHandle.isGLES1() ? "true" : "false"));
        log.debug("isGLES2: " + (glHandle.isGLES2() ? "true" : "false"));
        log.debug("isGL2ES1: " + (glHandle.isGL2ES1() ? "true" : "false"));
        log.debug("isGL2ES2: " + (glHandle.isGL2ES2() ? "true" : "false"));
        log.debug("isGL2: " + (glHandle.isGL2() ? "true" : "false"));
        log.debug("isGL2GL3: " + (glHandle.isGL2GL3() ? "true" : "false"));
        log.debug("isGL3: " + (glHandle.isGL3() ? "true" : "false"));
        log.debug("isGL3bc: " + (glHandle.isGL3bc() ? "true" : "false"));
        log.debug("isGL4: " + (glHandle.isGL4() ? "true" : "false"));
        log.debug("isGL4bc: " + (glHandle.isGL4bc() ? "true" : "false"));
        log.debug("GL vendor: " + gl.glGetString(GL.GL_VENDOR));
        log.debug("GL version: " + gl.glGetString(GL.GL_VERSION));
        log.debug("GL renderer: " + gl.glGetString(GL.GL_RENDERER));
        log.debug("GL extensions: " + gl.glGetString(GL.GL_EXTENSIONS));

        log.debug("GL_ARB_texture_non_power_of_two is present");

        int[] texsize = new int[1];
        gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, texsize, 0);
        log.debug("Texture max size: {}", texsize[0]);

        // Capabilities use GL_TEXTURE_2D, tiling only outside GLES2, the GL_EXT_abgr extension if
        // present, and the queried maximum texture size.
        textureCaps = new JOGLTextureCapabilities(GL2ES2.GL_TEXTURE_2D, true, isTilableAvailable(),
                gl.isExtensionAvailable("GL_EXT_abgr"),
                texsize[0]);

        log.debug("entering game loop");

        // Opaque black clear color and a viewport covering the whole drawable.
        gl.glClearColor(0, 0, 0, 1);
        viewport = new Rectangle(0, 0, size.width, size.height);
        gl.glViewport(0, 0, size.width, size.height);

        gl.glDisable(GL.GL_DEPTH_TEST);

        // A GLES2 profile or a GLSL configuration takes the ES2 context; otherwise the GL2
        // interface of the same GL is used, and no config means no GLSL.
        if (gl.isGLES2() || (config != null && config.isUseGLSL())) {
            graphicContext = new JOGLES2GraphicContext(gl, size, fontFactory, textureCaps);
        } else {
            graphicContext = new JOGLGL1GraphicContext(glHandle.getGL2(), size, fontFactory, textureCaps);
        }

        // The initializer and then the listener run only after the graphic context exists.
        if (initializer != null) {
            initializer.run(gl, textureCaps);
        }

        if (listener != null) {
            // An exception from the listener is logged so init still completes.
            try {
                listener.initialise();
            } catch (Exception e) {
                log.error("Exception", e);
            }
        }

        log.debug("ending init");
    }

    /**
     * Overridable; passed to the texture capabilities in init.
     */
    protected boolean isTilableAvailable() {
        return !gl.isGLES2();
    }

    public void dispose(GLAutoDrawable drawable) {
    }

    public void display(GLAutoDrawable drawable) {
        if (soundEngine != null) {
            soundEngine.renderSoundFrame();
        }
        gl = drawable.getGL().getGL2ES2();

        // Without a current GL context the frame is skipped before the try, so neither the finally
        // block nor frameSyncer.sync runs.
        if (GLContext.getCurrent() == null) {
            return;
        }

        // Pre-render tickers run before the clear, so anything they draw is cleared.
        runTickers(gl, preRenderTickers);

        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        graphicContext.resetMatrix();

        // Turned off again before each view paints, so clipping left by the previous frame or
        // earlier drawing does not cut a view.
        gl.glDisable(GL.GL_SCISSOR_TEST);

        if (listener != null) {
            try {
                listener.frameRendering();
            } catch (Exception e) {
                log.error("Exception during frame listener", e);
            }
        }

        try {
            if (inputEngine != null) {
                // The input engine drains before the views tick.
                inputEngine.drain();
            }
            tick();

            // The outgoing view paints first so the current view is drawn over it.
            if (getOldView() != null) {
                gl.glDisable(GL.GL_SCISSOR_TEST);
                boolean post = preRender(gl, getOldView(), graphicContext);
                getOldView().paint(graphicContext);
                // postRender resets the forced alpha only when preRender set one, so it does not
                // carry into the next view.
                if (post) {
                    postRender(gl, graphicContext);
                }
                // Dropped once its open state reaches 0, after it has painted this frame.
                if (oldView != null && oldView.getOpenState() == 0) {
                    oldView = null;
                }
            }

            if (getView() != null) {
                gl.glDisable(GL.GL_SCISSOR_TEST);
                boolean post = preRender(gl, getView(), graphicContext);
                getView().paint(graphicContext);
                try {
                    // Animations draw inside the view's alpha bracket, so they fade with it; a
                    // failure there is logged and the forced alpha is still reset.
                    if (!AnimationEngine.getInstance().isPaused()) {
                        AnimationEngine.getInstance().renderAnimationFrame(graphicContext, getView());
                    }
                } catch (Exception e) {
                    log.error("Crash in animations", e);
                }
                if (post) {
                    postRender(gl, graphicContext);
                }
            }

            runTickers(gl, renderingTickers);

            graphicContext.reset(gl);
        } catch (Exception e) {
            log.error("Fatal Exception during GL rendering", e);
        } finally {
            // Runs after a failing frame too, so flushing, sound, post-render tickers and pacing
            // happen in every frame that passed the context check.
            gl.glFlush();
            if (soundEngine != null) {
                soundEngine.tick();
                soundEngine.renderSoundFrame();
            }

            runTickers(gl, postRenderTickers);

            GLStatistics stats = graphicContext.getGlStats();
            if (stats != null) {
                stats.print();
            }

            // Blocks until the next frame's slot, keeping the frame rate near the syncer's target.
            frameSyncer.sync();
        }
    }

    public View getOldView() {
        return oldView;
    }

    public View getView() {
        return view;
    }

    private void runTickers(GL gl, List<RenderLoopTicker> tickers) {
        // Each ticker's exception is logged and the remaining tickers still run; the list itself
        // must not be null.
        for (RenderLoopTicker t : tickers) {
            try {
                t.tick(gl, textureCaps);
            } catch (Exception e) {
                log.error("Got an exception during ticket", e);
            }
        }
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        gl = drawable.getGL().getGL2ES2();

        log.info("reshape: " + x + ", " + y + ", " + width + ", " + height);
        log.info("drawable: " + drawable);

        // The graphic context gets the new projection size before the views are laid out.
        graphicContext.setOrtho(width, height);
        // JOGL has already set the GL viewport to the new size; the rectangle follows it.
        viewport = new Rectangle(0, 0, width, height);

        // The new size goes to the graphic context's frame and, below, to both views, whose layout
        // is invalidated and redone.
        size = new Dimension(width, height);
        if (graphicContext != null) {
            graphicContext.setFrame(size);
        }

        if (view != null) {
            view.reSize(size);
            view.invalidateLayout();
            view.layout();
        }
        if (oldView != null) {
            oldView.reSize(size);
            oldView.invalidateLayout();
            oldView.layout();
        }
    }

    private void tick() {
        if (oldView != null) {
            oldView.tick();
        }
        if (view != null) {
            view.tick();
        }
    }

    // Fades the view in or out according to its open state; returns false when nothing should be forced
    private boolean preRender(GL gl, View v, JOGLGraphicContext gc) {
        float alpha;
        switch (v.getOpenState()) {
            // The fraction is tickTimer/20, so 5 ticks into this state gives 5/20 = 0.25,
            // interpolated from 0 toward 1; state 3 runs from 1 toward 0.
            case 1:
                alpha = Utilities.interpolate(0.0f, 1.0f, v.getTickTimer() / 20f);
                break;
            case 2:
                alpha = 1;
                break;
            case 3:
                alpha = Utilities.interpolate(1.0f, 0.0f, v.getTickTimer() / 20f);
                break;
            // Any other state, 0 included, forces no alpha, so the view paints with its own and
            // postRender is skipped.
            default:
                alpha = 0;
                return false;
        }

        gc.forceAlpha(alpha);
        return true;
    }

    private void postRender(GL gl, JOGLGraphicContext gc) {
        gc.resetForceAlpha();
    }

    /* ================================================================================ */
    /* Navigation */
    /* ================================================================================ */

    @Override
    public void setView(View newView) {
        // Example: with the default 1 and a new view of another class reporting -1, the old view
        // is closed with true and the new one opened with true; behavior 2 closes with false and
        // opens with true, and 0, forced also when both views share a class, passes false to both.
        int resolvedFadeBehavior = fadeBehavior;
        // newView must not be null, as it is read here before any check.
        if (newView.getFadeBehavior() != -1) {
            resolvedFadeBehavior = newView.getFadeBehavior();
        }

        boolean oldAndNew = (view != null) & (newView != null);
        if (oldAndNew && view.getClass().equals(newView.getClass())) {
            resolvedFadeBehavior = 0;
        }

        oldView = view;
        if (oldView != null) {
            boolean delayed = resolvedFadeBehavior == 0
                    || resolvedFadeBehavior == 2;
            oldView.close(!delayed);
        }
        if (oldView != null) {
            // An old view already at state 0 after close is dropped now, so display paints only
            // the new one.
            if (oldView.getOpenState() == 0) {
                oldView = null;
            }
        }
        view = newView;
        boolean delayed = resolvedFadeBehavior == 0;
        view.open(!delayed);
    }

    public Rectangle getViewport() {
        return viewport;
    }

    @Override
    public Dimension getSize() {
        // Reads the graphic context's frame, so it is valid only after init has created that
        // context.
        return graphicContext.getFrame();
    }

    @Override
    public void setFadeBehavior(int fadeBehavior) {
        this.fadeBehavior = fadeBehavior;
    }

    @Override
    public int getFadeBehavior() {
        return this.fadeBehavior;
    }

    /* ================================================================================ */
    /* Configuration */
    /* ================================================================================ */

    public JOGLConfiguration getConfig() {
        return config;
    }

    public void setConfig(JOGLConfiguration config) {
        this.config = config;
    }

}
