/*
 * Extends the ES2 pack-rect glyph cache with a debug window that shows its atlas texture. The
 * first add, after its glyph is packed, schedules on the AWT event thread a frame whose GLCanvas
 * shares the current GL context; an FPSAnimator redraws it ten times a second through
 * DebugListener, which draws the backing store's texture over an opaque box at one pixel per
 * texel. Closing the window stops the animator, and releasing a key dumps the atlas bytes to a
 * file.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.Texture;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES1;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class DebugPackRectGlyphCacheES2 extends PackRectGlyphCacheES2 {
    /**
     * Set on the first add so the debug window is opened only once.
     */
    private boolean debugged;
    private final File fDumpFile;

    /**
     * A key released in the window writes the atlas bytes to "pouet" in the temporary directory.
     */
    public DebugPackRectGlyphCacheES2(GL2ES2 gl, int w, int h) {
        this(gl, w, h, new File(System.getProperty("java.io.tmpdir"), "pouet"));
    }

    /**
     * A key released in the window writes the atlas bytes to dumpFile.
     */
    public DebugPackRectGlyphCacheES2(GL2ES2 gl, int w, int h, File dumpFile) {
        super(gl, w, h);
        fDumpFile = dumpFile;
    }

    /**
     * Runs on the AWT event thread; shared must be the context that owns the cache's texture.
     */
    private void debug(GLProfile glProfile, GLContext shared) {
        final Frame dbgFrame = new Frame("TextRenderer Debug Output");
        // Shares the cache's GL context so the canvas can bind the cache's texture.
        GLCanvas dbgCanvas = new GLCanvas(new GLCapabilities(glProfile), null, shared, null);

        dbgCanvas.addGLEventListener(new DebugListener(dbgFrame));
        dbgFrame.add(dbgCanvas);
        final FPSAnimator anim = new FPSAnimator(dbgCanvas, 10);
        // stop waits for the animator to finish, so it is called from its own thread rather than
        // the event thread delivering windowClosing.
        dbgFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                new Thread(new Runnable() {
                    public void run() {
                        anim.stop();
                    }
                }).start();
            }
        });

        dbgCanvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // Any key release writes the backing store's raw bytes to the dump file.
                ByteBuffer buffer = (ByteBuffer) getBackingStore().data.getBuffer();
                try {
                    FileOutputStream stream = new FileOutputStream(fDumpFile);
                    stream.write(buffer.array(), 0, buffer.capacity());
                    stream.close();
                } catch (IOException e) {
                    // A failed write is printed and the window keeps running.
                    e.printStackTrace();
                }
            }
        });

        // The window starts at the atlas size; DebugListener.display resizes it if the texture
        // size changes later.
        dbgFrame.setSize(getBackingStore().texture.getWidth(), getBackingStore().texture.getHeight());
        dbgFrame.setVisible(true);
        // As the game window does, so the canvas takes the keys whenever the window is activated.
        dbgCanvas.requestFocusInWindow();
        anim.start();
    }

    class DebugListener implements GLEventListener {
        private Frame frame;

        DebugListener(Frame frame) {
            this.frame = frame;
        }

        public void display(GLAutoDrawable drawable) {
            GL2 gl = drawable.getGL().getGL2();
            // Nothing to draw until the superclass has a packer.
            if (packer == null) {
                return;
            }

            Texture texture = getBackingStore().texture;
            final int w = texture.getWidth();
            final int h = texture.getHeight();
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glLoadIdentity();

            gl.glDisable(GL.GL_SCISSOR_TEST);

            gl.glColor4f(1.5f, 0.5f, 0.5f, 1);

            /* render a box covering entire area so we don't see random noise */
            gl.glDisable(GL.GL_BLEND);
            gl.glDisable(GL.GL_TEXTURE_2D);
            gl.glBegin(GL2.GL_QUADS);
            {
                gl.glVertex2f(0, 0);
                gl.glVertex2f(w, 0);
                gl.glVertex2f(w, h);
                gl.glVertex2f(0, h);
            }
            gl.glEnd();
            gl.glEnable(GL.GL_TEXTURE_2D);
            getBackingStore().texture.bind(gl);
            // MODULATE with the white color set below leaves the texels' colors as stored; NEAREST
            // filtering shows each texel as a sharp pixel.
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glEnable(GL.GL_BLEND);
            gl.glBegin(GL2.GL_QUADS);
            // Under reshape's flipped projection the texture's t=0 edge sits at the top of the
            // window.
            gl.glTexCoord2f(0.0f, 0.0f);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1.0f, 0.0f);
            gl.glVertex2f(w, 0);
            gl.glTexCoord2f(1.0f, 1.0f);
            gl.glVertex2f(w, h);
            gl.glTexCoord2f(0.0f, 1.0f);
            gl.glVertex2f(0, h);
            gl.glEnd();
            gl.glFlush();

            // display runs on the animator thread, so the AWT resize is posted to the event queue.
            if (frame.getWidth() != w || frame.getHeight() != h) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        frame.setSize(w, h);
                    }
                });
            }
        }

        public void init(GLAutoDrawable drawable) {
        }

        public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
            GL2ES1 gl = drawable.getGL().getGL2ES1();

            gl.glMatrixMode(GL2ES1.GL_PROJECTION);
            gl.glLoadIdentity();
            // Top and bottom are swapped so y grows downward from the top-left corner, one unit
            // per pixel.
            gl.glOrtho(0, width, height, 0, -1, 1);

        }

        public void dispose(GLAutoDrawable drawable) {
        }
    }

    @Override
    public Rect add(GL gl, JOGLPackRectFont font, char c) {
        // The glyph is packed first; the window is only scheduled, so add returns without waiting
        // for it.
        Rect r = super.add(gl, font, c);
        if (!debugged) {
            debugged = true;
            // Opened after this frame: a window shown under the GL context's AWT lock stays natively
            // non-focusable, and the keys released in it go to the game window.
            final GLProfile glProfile = gl.getGLProfile();
            // Read on the thread calling add; GLContext.getCurrent is per thread, so the context
            // would not be found on the event thread.
            final GLContext shared = GLContext.getCurrent();
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    debug(glProfile, shared);
                }
            });
        }
        return r;
    }
}
