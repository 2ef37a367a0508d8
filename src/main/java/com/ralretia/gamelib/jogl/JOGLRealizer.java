/*
 * Callback that turns a pixmap into a GL texture using the given capabilities.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

public interface JOGLRealizer {

    void realize(GL gl, JOGLTextureCapabilities caps, JOGLPixmap pixmap);
    
}
