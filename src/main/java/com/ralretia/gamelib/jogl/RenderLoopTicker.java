package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Callback that is ticked by a render loop.
 */
public interface RenderLoopTicker {

    /**
     * Called by the render loop to tick this ticker.
     *
     * @param textureCapabilities the texture capabilities the context is
     *                            running in
     */
    public void tick(GL gl, JOGLTextureCapabilities textureCapabilities);
}
