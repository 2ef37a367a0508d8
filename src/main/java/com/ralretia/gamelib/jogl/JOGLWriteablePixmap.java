/*
 * Sets up an empty pixmap in the buffer-based base class: the image size, the texture size, and a
 * zero-filled direct buffer sized for the texture.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.WriteablePixmap;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

/**
 * An empty (all zero, so black or fully transparent) w x h pixmap, RGBA with alpha or else RGB,
 * uploaded when realized like the other buffer pixmaps.
 */
public class JOGLWriteablePixmap extends JOGLBufferBasedPixmap implements WriteablePixmap {

	public JOGLWriteablePixmap(int width, int height, boolean alpha, JOGLTextureCapabilities caps) {
		super(null, caps.getTarget(), alpha, caps.isRectangle());
		setFormat(alpha ? GL.GL_RGBA : GL.GL_RGB);
		setWidth(width);
		setHeight(height);
		int texWidth = JOGLUtilities.get2Fold(width, caps);
		int texHeight = JOGLUtilities.get2Fold(height, caps);
		setTextureWidth(texWidth);
		setTextureHeight(texHeight);
		// Sized by the texture, not the image: 100x50 with alpha and power of two textures gives
		// 128 x 64 x 4 = 32768 bytes. A new direct ByteBuffer is all zero.
		setBuffer(ByteBuffer.allocateDirect(texWidth * texHeight * (alpha ? 4 : 3)));
	}
}
