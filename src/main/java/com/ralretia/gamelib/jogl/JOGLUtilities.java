/*
 * Static helpers that need a current GL context: one generates a texture name, a pair saves and
 * restores the pixel transfer scales around an upload, and one gives the texture size an image
 * needs.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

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
		// glGenTextures writes into an array; one slot holds the one name.
		int[] tmp = new int[1];
		gl.glGenTextures(1, tmp, 0);
		return tmp[0];
	}

	/**
	 * Saves the pixel transfer state and sets its scales to 1, so that a texture upload keeps its
	 * texels whatever fade the GL2 context has set (it scales pixel transfers by its alpha). Pair
	 * with popPixelTransfer. Does nothing on GLs without pixel transfer.
	 */
	public static void pushUnitPixelTransfer(GL gl) {
		if (gl.isGL2()) {
			GL2 gl2 = gl.getGL2();
			// Pushing GL_PIXEL_MODE_BIT lets popPixelTransfer restore whatever scales the context
			// had set.
			gl2.glPushAttrib(GL2.GL_PIXEL_MODE_BIT);
			gl2.glPixelTransferf(GL2.GL_ALPHA_SCALE, 1.0f);
			gl2.glPixelTransferf(GL2.GL_RED_SCALE, 1.0f);
			gl2.glPixelTransferf(GL2.GL_GREEN_SCALE, 1.0f);
			gl2.glPixelTransferf(GL2.GL_BLUE_SCALE, 1.0f);
		}
	}

	public static void popPixelTransfer(GL gl) {
		if (gl.isGL2()) {
			gl.getGL2().glPopAttrib();
		}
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
		// Doubles from 1 until it reaches size: 100 goes 1, 2, 4, ..., 64, 128, and a size of 0 or
		// 1 gives 1.
		while (fold < size) {
			fold <<= 1;
		}
		return fold;
	}
}
