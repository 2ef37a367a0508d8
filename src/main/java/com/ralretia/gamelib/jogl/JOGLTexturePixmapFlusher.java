package com.ralretia.gamelib.jogl;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import javax.media.opengl.GL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class which can flush pixmap used for texture, so it MUST be
 * called only on the thread holding the GL context
 *
 */
public class JOGLTexturePixmapFlusher implements JOGLAbstractPixmap.Flusher {

    private ArrayList<JOGLTextureBasedPixmap> fToBeFlushed = Lists.newArrayList();
    
    private static final Logger log = LoggerFactory.getLogger(JOGLTexturePixmapFlusher.class);

    /**
     * Any thread may queue. Only JOGLTextureBasedPixmap is accepted; anything else throws.
     */
    public synchronized void flush(JOGLPixmap pixmap) {
        if ( !(pixmap instanceof JOGLTextureBasedPixmap ) ) {
           throw new IllegalArgumentException("Pixmap "+pixmap+" is not a JOGLTextureBasedPixmap");
        }
        fToBeFlushed.add((JOGLTextureBasedPixmap) pixmap);
    }

    /**
     * Must run on the GL thread with the context current. Deletes every queued texture and empties
     * the list.
     */
    public synchronized void flushPixmaps( GL gl) {
        if ( fToBeFlushed.size() > 0 ) {
            for ( JOGLTextureBasedPixmap pixmap : fToBeFlushed ) {
                pixmap.destroy(gl);
                log.debug("Flush Texture Pixmap {}", pixmap);
            }
            fToBeFlushed.clear();
        }
    }
    
}
