package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Dimension;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

/**
 * Placeholder for the GLSL (ES2) drawing context, which is written in its own later issue. Until
 * then only the render loop's choice names it: opengl.glsl must stay off and the drawable must be
 * GL2 capable, or creating the context throws UnsupportedOperationException (before any GL call).
 * It extends the GL2 context only so that the loop's field type holds it.
 */
public class JOGLES2GraphicContext extends JOGLGL1GraphicContext {

	public JOGLES2GraphicContext(GL2ES2 gl, Dimension frame, JOGLFontFactory fontFactory, JOGLTextureCapabilities textureCaps) {
		super(unsupported(gl), frame, fontFactory, textureCaps);
	}

	private static GL unsupported(GL2ES2 gl) {
		throw new UnsupportedOperationException("The GLSL renderer is not written yet: set opengl.glsl=false and use a GL2 profile");
	}
}
