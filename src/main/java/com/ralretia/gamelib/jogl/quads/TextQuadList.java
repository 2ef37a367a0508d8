/*
 * Wraps a glyph cache's prepared vertex and uv bytes for one text string as a QuadRenderable,
 * which QuadRun copies into the VBOSet buffers. The constructor builds the per-vertex attribute
 * bytes once from the run's state indices.
 */
package com.ralretia.gamelib.jogl.quads;

import com.ralretia.gamelib.jogl.PackRectGlyphCacheES2;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextQuadList implements QuadRenderable {
  private int attributes;
  private ByteBuffer vertexBytes;
  private ByteBuffer uvBytes;
  private byte[] attributeBytes;
  private PackRectGlyphCacheES2 cache;
  private int size;
  
  public TextQuadList(int size, ByteBuffer vertices, ByteBuffer uv,
          PackRectGlyphCacheES2 cache,
          int colorId, int textureUnit, int alphaId, int transformId) {
    this.size = size;
    this.vertexBytes = vertices;
    this.uvBytes = uv;
    // 4 vertices per quad, 4 attribute bytes per vertex
    this.attributeBytes = new byte[size * 4 * 4];
    // size counts quads, so size 3 gives 12 vertices and 48 bytes; each index is cut to a byte.
    for (int i = 0; i < (size * 4); i++) {
      attributeBytes[4 * i + 0] = (byte) transformId;
      attributeBytes[4 * i + 1] = (byte) textureUnit;
      attributeBytes[4 * i + 2] = (byte) alphaId;
      attributeBytes[4 * i + 3] = (byte) colorId;
    }
    this.cache = cache;
  }
  
  @Override
  public int size() {
    return size;
  }

  @Override
  public void putAll(ShortBuffer vertices, FloatBuffer uv, ByteBuffer attributes) {
    // Rewinding lets the same list be copied again, so the short and float views read the bytes
    // from their start.
    vertexBytes.rewind();
    vertices.put(vertexBytes.asShortBuffer());

    uvBytes.rewind();
    uv.put(uvBytes.asFloatBuffer());

    attributes.put(attributeBytes);
  }
}
