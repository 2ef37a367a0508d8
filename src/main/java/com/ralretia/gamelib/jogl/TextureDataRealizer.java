/*
 * Keeps the GL handed to its constructor; realize takes a pixmap.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

public class TextureDataRealizer {

	private GL gl;

	public TextureDataRealizer(GL gl) {
		this.gl = gl;

	}

	public void realize(JOGLPixmap pixmap) {

	}
}
