/*
 * Contract for anything that writes quads into vertex, texture-coordinate and attribute buffers.
 */
package com.ralretia.gamelib.jogl.quads;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public interface QuadRenderable {

	int size();

	void putAll(ShortBuffer vertices, FloatBuffer uv, ByteBuffer attributes);

}
