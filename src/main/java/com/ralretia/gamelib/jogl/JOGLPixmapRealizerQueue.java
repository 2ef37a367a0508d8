/*
 * Collects unrealized JOGL pixmaps from any thread and turns them into GL textures in batches
 * whenever realize is called with a GL. add blocks once 50 pixmaps wait. Each realize call takes
 * at most 15, hands each to the JOGLRealizer, and reports progress through the optional callback
 * as a running count against max.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JOGLPixmapRealizerQueue {

    private static final Logger log = LoggerFactory.getLogger(JOGLPixmapRealizerQueue.class);

    /**
     * Bounded at 50, so put in add blocks the producer until realize drains space.
     */
    private final ArrayBlockingQueue<Pixmap> queue = new ArrayBlockingQueue<Pixmap>(50);
    /**
     * Reused batch buffer, cleared before each drain.
     */
    private final List<Pixmap> pmap = new ArrayList<Pixmap>(15);
    private ProgressInputStream.ProgressCallback callback;
    /**
     * Counts successful realizations across all realize calls and is passed to the callback as the
     * progress value.
     */
    private int current = 0;
    private int max = 0;
    private JOGLRealizer realizer;
    private Object userData;

    public JOGLPixmapRealizerQueue(JOGLRealizer realizer) {
        this.realizer = realizer;
    }

    public void add(Pixmap p) {
        if (!(p instanceof JOGLPixmap))
            throw new IllegalArgumentException("Given pixmap is not from the JOGL world");
        JOGLPixmap pixmap = (JOGLPixmap) p;
        // Pixmaps already realized are dropped silently, so adding one twice after it is realized
        // does nothing.
        if (!pixmap.isRealized()) {
            try {
                log.debug("queueing {}",pixmap);
                queue.put(pixmap);
            } catch (InterruptedException e) {
            }
        }
    }

    public void realize(GL gl, JOGLTextureCapabilities caps) {
        if (queue.peek() != null) {
            pmap.clear();
            // At most 15 per call bounds the GL work done in one call; the rest stay queued for
            // the next one.
            queue.drainTo(pmap, 15);
            for (Pixmap pixmap : pmap) {
                log.debug("realizing {}",pixmap);
                try {
                    realizer.realize(gl, caps, (JOGLPixmap) pixmap);
                    if (callback != null)
                        callback.update(current++, max);
                } catch (GLException gle) {
                    // A failing pixmap is logged and skipped; it is not requeued and does not
                    // advance current.
                    log.error("Ouch, realizing " + pixmap, gle);
                }
            }
        }
    }

    public synchronized ProgressInputStream.ProgressCallback getCallback() {
        return callback;
    }

    public synchronized void setCallback(ProgressInputStream.ProgressCallback callback) {
        this.callback = callback;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public void waitFinished() {
        synchronized (this) {
            try {
                // Blocks until another thread calls notify or notifyAll on this queue; an
                // interrupt just returns.
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
