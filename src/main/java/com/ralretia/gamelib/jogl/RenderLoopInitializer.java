/*
 * Callback that receives a GL and its texture capabilities.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

public interface RenderLoopInitializer {
	public void run(GL gl, JOGLTextureCapabilities textureCapabilities);
}
