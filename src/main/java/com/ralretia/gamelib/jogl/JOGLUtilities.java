package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Small GL helpers shared by the JOGL pixmaps.
 */
public class JOGLUtilities {

	private JOGLUtilities() {
	}

	/**
	 * Generates one texture name. Needs a current GL context.
	 */
	public static int createTextureID(GL gl) {
		int[] tmp = new int[1];
		gl.glGenTextures(1, tmp, 0);
		return tmp[0];
	}

	/**
	 * The texture size to allocate for an image of the given size: the size itself when the
	 * context takes non power of two textures (caps.isRectangle()), else the next power of two,
	 * e.g. 100 gives 128 and 128 stays 128.
	 */
	public static int get2Fold(int size, JOGLTextureCapabilities caps) {
		if (caps.isRectangle()) {
			return size;
		}
		int fold = 1;
		while (fold < size) {
			fold <<= 1;
		}
		return fold;
	}
}
