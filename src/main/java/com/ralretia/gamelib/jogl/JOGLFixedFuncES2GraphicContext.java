/*
 * Tracks the two enabled client arrays of a fixed-function GL so that checkClientState makes only
 * the enable and disable calls that change something.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL2ES1;

/**
 * The fixed-function context over GL2ES1. Only the client array tracking that the vertex array
 * helpers use is here; the drawing calls come with the GLSL renderer.
 */
public class JOGLFixedFuncES2GraphicContext {

	/** The client arrays enabled now, 0 for none. */
	private int fArrayA;
	private int fArrayB;

	/**
	 * Leaves exactly arrayA and arrayB enabled (0 stands for no array), enabling or disabling only
	 * what differs from the arrays enabled by the previous call.
	 */
	public void checkClientState(GL2ES1 gl, int arrayA, int arrayB) {
		// The order of the two slots is ignored: going from (A, B) to (B, A) makes no call, and
		// going from (A, B) to (A, 0) only disables B.
		if (fArrayA != 0 && fArrayA != arrayA && fArrayA != arrayB) {
			gl.glDisableClientState(fArrayA);
		}
		if (fArrayB != 0 && fArrayB != arrayA && fArrayB != arrayB) {
			gl.glDisableClientState(fArrayB);
		}
		if (arrayA != 0 && arrayA != fArrayA && arrayA != fArrayB) {
			gl.glEnableClientState(arrayA);
		}
		if (arrayB != 0 && arrayB != fArrayA && arrayB != fArrayB) {
			gl.glEnableClientState(arrayB);
		}
		fArrayA = arrayA;
		fArrayB = arrayB;
	}
}
