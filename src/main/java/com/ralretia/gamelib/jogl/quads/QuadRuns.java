/*
 * Collects quads into runs that each share one RendererState, and draws the runs through one
 * shared VBOSet. The state setters ask the current RendererState for a changed state. When it
 * hands back a different object, the open run is closed (kept only if it holds quads) and a new
 * run begins; quad calls always append to the open run. draw walks the closed runs and then the
 * open one, installing each run's state only as differences from the run drawn before it. Each run
 * streams its quads into the VBOSet's client buffers and draws them in parts of at most QUADS_MAX
 * quads, and render then drops all runs.
 */
package com.ralretia.gamelib.jogl.quads;

import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.jogl.JOGLPixmap;
import com.ralretia.gamelib.jogl.PackRectGlyphCacheES2;
import com.google.common.collect.Lists;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.PMVMatrix;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

/**
 * Groups quads in runs
 * 
 * All quads that shares the same texture, shader and states are put in the
 * same VBO and rendered.
 *
 */
public class QuadRuns {
  /**
   * A set of VBOs that can be rendered by a QuadRun
   */
  public static class VBOSet  {
    /**
     * A run is written into these fixed-size buffers in parts of at most QUADS_MAX quads, so only
     * one text list of more than QUADS_MAX quads overflows them.
     */
    private static final int QUADS_MAX = 256;
    /**
     * Bytes per vertex position (two shorts), used as the stride of the position attribute; the
     * same value also serves as the number of vertices per quad in the buffer sizes and in the
     * index loop.
     */
    private static final int VERTEX_ATTRIBUTES_LENGTH = 4;
    /**
     * Stride in bytes of the texture coordinate attribute: two floats per vertex.
     */
    private static final int UV_ATTRIBUTES_LENGTH = VERTEX_ATTRIBUTES_LENGTH * 2;
    /**
     * Four attribute bytes per vertex, which TextQuadList fills as transform, texture unit, alpha
     * and color indices.
     */
    private static final int ATTRIBUTES_ATTRIBUTES_LENGTH = 4;
    
    /**
     * GL buffer names, filled by init from a single glGenBuffers call.
     */
    private int attributesId;
    private int verticesId;
    private int uvId;
    private int elementsId;

    /**
     * Client-side staging buffers: start clears them, QuadRenderable.putAll fills them, and draw
     * sends them to GL.
     */
    private ByteBuffer attributes;
    private ShortBuffer vertices;
    private FloatBuffer uv;
    private ByteBuffer elements;	

    private CombinedShaderState shader;
    
    /**
     * Needs a current GL context and must run before enable or draw. It allocates GL storage
     * without data for the three per-vertex arrays, because draw overwrites them each time, and
     * uploads the index buffer only once.
     */
    public void init(GL2ES2 gl, CombinedShaderState shader) {
      this.shader = shader;
      IntBuffer buffers = Buffers.newDirectIntBuffer(4);
      gl.glGenBuffers(4, buffers);
      this.attributesId = buffers.get();
      this.elementsId = buffers.get();
      this.verticesId = buffers.get();
      this.uvId = buffers.get();
      this.attributes = Buffers.newDirectByteBuffer(ATTRIBUTES_ATTRIBUTES_LENGTH * QUADS_MAX * VERTEX_ATTRIBUTES_LENGTH);
      this.vertices = Buffers.newDirectShortBuffer(2 * QUADS_MAX * VERTEX_ATTRIBUTES_LENGTH);
      this.uv = Buffers.newDirectFloatBuffer(2 * QUADS_MAX * VERTEX_ATTRIBUTES_LENGTH);
      // Six shorts (12 bytes) per quad, which matches 3 * 4 bytes per quad in this capacity.
      this.elements = Buffers.newDirectByteBuffer(3 * QUADS_MAX * VERTEX_ATTRIBUTES_LENGTH);
      // Each quad's four vertices form two triangles, (0,1,2) and (3,2,1). For the second quad idx
      // is 4, which gives 4,5,6 and 7,6,5.
      int idx = 0;
      for (int i = 0; i < QUADS_MAX; i++) {
        elements.putShort((short) (idx + 0));
        elements.putShort((short) (idx + 1));
        elements.putShort((short) (idx + 2));
  
        elements.putShort((short) (idx + 3));
        elements.putShort((short) (idx + 2));
        elements.putShort((short) (idx + 1));
        idx += VERTEX_ATTRIBUTES_LENGTH;
      }
  
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, attributesId);
      gl.glBufferData(GL.GL_ARRAY_BUFFER, attributes.capacity(), null, GL2ES2.GL_DYNAMIC_DRAW);      
      
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, verticesId);
      gl.glBufferData(GL.GL_ARRAY_BUFFER, vertices.capacity() * Buffers.SIZEOF_SHORT,  null, GL2ES2.GL_DYNAMIC_DRAW);
      
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, uvId);
      gl.glBufferData(GL.GL_ARRAY_BUFFER, uv.capacity() * Buffers.SIZEOF_FLOAT, null, GL2ES2.GL_DYNAMIC_DRAW);

      gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, elementsId);
      // Flip so that glBufferData reads the index data from its start.
      elements.flip();
      gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, elements.capacity(), elements, GL2ES2.GL_STATIC_DRAW);
    }

    /**
     * Points the shader's position, texcoord and attributes inputs at the three buffers and binds
     * the index buffer; the shader and buffer names come from init. The attribute bytes are passed
     * unnormalized, so the shader sees the raw index values.
     */
    public void enable(GL2ES2 gl) {
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, verticesId);
      gl.glVertexAttribPointer(shader.getPositionLocation(),  2, GL.GL_SHORT, false, VERTEX_ATTRIBUTES_LENGTH, 0);
      gl.glEnableVertexAttribArray(shader.getPositionLocation());
      
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, uvId);
      gl.glVertexAttribPointer(shader.getTexcoordLocation(),  2, GL.GL_FLOAT, false, UV_ATTRIBUTES_LENGTH, 0);
      gl.glEnableVertexAttribArray(shader.getTexcoordLocation());
      
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, attributesId);
      gl.glVertexAttribPointer(shader.getAttributesLocation(), 4, GL.GL_BYTE, false, ATTRIBUTES_ATTRIBUTES_LENGTH, 0);
      gl.glEnableVertexAttribArray(shader.getAttributesLocation());

      gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, elementsId);
    }

    /**
     * flip sets the limit to what was written since start, so only that part is sent, at offset 0.
     * The limit counts elements, which is why it is multiplied by componentSize.
     */
    private static void upload(GL gl, int bufferId, Buffer direct, int componentSize) {
      gl.glBindBuffer(GL.GL_ARRAY_BUFFER, bufferId);
      direct.flip();
      gl.glBufferSubData(GL.GL_ARRAY_BUFFER, 0, direct.limit() * componentSize, direct);      
    }
    
    /**
     * indices counts quads, not indices: 10 quads draw 60 entries from the static index buffer.
     */
    public void draw(GL gl, int indices) {
      upload(gl, attributesId, attributes, Buffers.SIZEOF_BYTE);
      upload(gl, verticesId, vertices, Buffers.SIZEOF_SHORT);
      upload(gl, uvId, uv, Buffers.SIZEOF_FLOAT);
      
      gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, elementsId);
      gl.glDrawElements(GL.GL_TRIANGLES, indices * 6, GL.GL_UNSIGNED_SHORT, 0);
    }

    public void destroy(GL gl) {
    }

    /**
     * Resets the positions so the next putAll calls write from offset 0; this must happen before
     * each part is filled.
     */
    public void start(GL gl) {
      attributes.clear();
      uv.clear();
      vertices.clear();      
    }

    public void stop(GL gl) {
    }
    
    public ByteBuffer getAttributes() {
      return attributes;
    }
    
    public ShortBuffer getVertices() {
      return vertices;
    }
    
    public FloatBuffer getUV() {
      return uv;
    }
  }
  
  // A run of quads sharing the same renderer state
  private class QuadRun {

    /**
     * While this run is open, this is the same object as QuadRuns.state; changeTexture's in-place
     * case also alters it.
     */
    private final RendererState state;

    /**
     * Holds pooled Quad objects and TextQuadLists in the order they were added.
     */
    private List<QuadRenderable> quads = Lists.newArrayList();
    
    public QuadRun(RendererState state) {
      this.state = state;
    }
    
    /**
     * A textured quad passes color index -1 and the state's texture unit; the untextured variant
     * below does the reverse.
     */
    public void add(int x, int y, int w, int h, TextureCoords c) {
      Quad q = QuadPool.get();
      q.set(x, y, w, h, c, -1, state.getTextureUnit(), state.getAlphaIndex(), state.getTransformIndex());
      quads.add(q);
    }

    public void add(int x, int y, int w, int h) {
      Quad q = QuadPool.get();
      q.set(x, y, w, h, null, state.getColorIndex(), -1, state.getAlphaIndex(), state.getTransformIndex());
      quads.add(q);
    }
    
    public void add(int x, int y, int w, int h, float u0, float v0, float u1, float v1) {
      Quad q = QuadPool.get();
      q.set(x, y, w, h, u0, v0, u1, v1, -1, state.getTextureUnit(), state.getAlphaIndex(), state.getTransformIndex());
      quads.add(q);
    }
    
    public void add(Quad q) {
      quads.add(q);
    }

    /**
     * Wraps the glyph vertex and uv data together with this run's index values, which TextQuadList
     * copies into every vertex.
     */
    public void quads(PackRectGlyphCacheES2.TextRenderQuadList trq) {
      TextQuadList q = new TextQuadList(trq.size(), trq.getVertices(), trq.getUV(), trq.getPackRectGlyphCache(),
              state.getColorIndex(), state.getTextureUnit(), state.getAlphaIndex(), state.getTransformIndex());
      quads.add(q);
    }
     
    /**
     * currentState is the state installed by the previously drawn run, or null for the first run,
     * in which case install sets everything.
     */
    public void draw(VBOSet vbo, CombinedShaderState shader, RendererState currentState, GL gl) {
      if (quads.size() == 0) {
        return;
      }
      state.install(shader, currentState, gl);
      vbo.start(gl);
      int realsize = 0;
      for (QuadRenderable q: quads) {
        // A run of more than QUADS_MAX quads is drawn in parts that fit the buffers.
        if (realsize + q.size() > VBOSet.QUADS_MAX) {
          vbo.draw(gl, realsize);
          vbo.start(gl);
          realsize = 0;
        }
        realsize += q.size();
        q.putAll(vbo.getVertices(), vbo.getUV(), vbo.getAttributes());
        // Pooled quads go back to the pool as soon as their data is in the buffers; TextQuadLists
        // are not pooled.
        if (q instanceof Quad) {
          QuadPool.put((Quad) q);
        }
      }
      // Draws the final part, which holds whatever remains after the last flush.
      vbo.draw(gl, realsize);
      vbo.stop(gl);
    }
    public boolean empty() {
      return quads.size() == 0;
    }
  }

  /**
   * Closed runs in drawing order; the open run is lastrun and is not in this list.
   */
  private List<QuadRun> runs = Lists.newArrayList();

  /**
   * The state of the open run, which every setter starts its change from.
   */
  private RendererState state;
  private QuadRun lastrun;
  
  private VBOSet vbo;

  public QuadRuns(VBOSet vbo) {
    this.vbo = vbo;
    pushRun(new RendererState());
  }

  /**
   * Shares the previous QuadRuns' VBOSet and starts from a clone of its current state, so later
   * changes here leave that state untouched.
   */
  public QuadRuns(QuadRuns previous) {
    this.vbo = previous.vbo;
    pushRun((previous != null) && (previous.state != null) ? previous.state.cloneRenderer() : new RendererState());
  }
  
  public void quad(int x, int y, int w, int h, TextureCoords c) {
    lastrun.add(x, y, w, h, c);
  }

  public void quad(int x, int y, int w, int h) {
    lastrun.add(x, y, w, h);
  }
  
  public void quad(int x, int y, int w, int h, float u0, float v0, float u1, float v1) {
    lastrun.add(x, y, w, h, u0, v0, u1, v1);
  }

  /**
   * Each setter gets back either the same state (no change, or an in-place texture change) or a
   * new one, which switchRun turns into a new run.
   */
  public void setColor(float r, float g, float b, float a) {
    switchRun(state.changeColor(r, g, b, a));
  }
  
  public void setAlpha(float a) {
    switchRun(state.changeAlpha(a));
  }
  
  public void setBlend(boolean b) {
    switchRun(state.changeBlend(b));
  }
  
  public void setBlendFunc(int src, int dst) {
    switchRun(state.changeBlendFunc(src, dst));
  }
  
  public void setTexture(JOGLPixmap pix, int textureUnit) {
    switchRun(state.changeTexture(pix.getTextureID(), textureUnit));
  }
  
  public void setTexture(int texId, int textureUnit) {
    switchRun(state.changeTexture(texId, textureUnit));
  }
  
  public void setTransform(FloatBuffer buf) {
    switchRun(state.changeTransform(buf));
  }
  
  /**
   * Identity comparison: the change methods return this when nothing changed, so setting an equal
   * value never splits a run.
   */
  private void switchRun(RendererState state) {
    if (this.state == state) {
      return;
    }
    pushRun(state);
  }
  
  private void pushRun(RendererState newState) {
    // Empty runs are dropped, so several state changes with no quads between them leave only the
    // last state.
    if ((lastrun != null) && !lastrun.empty()) {
      runs.add(lastrun);
    }
    state = newState;
    lastrun = new QuadRun(newState);
  }
  
  public void render(PMVMatrix matrix, CombinedShaderState shader, GL gl) {
    draw(matrix, shader, gl);
    runs.clear();
    // Runs are discarded after drawing. New quads go to a run using a clone of the current state,
    // which later changes start from.
    state = state.cloneRenderer();
    lastrun = new QuadRun(state);
  }
  
  /**
   * The matrix is set once for all runs. lastState carries the previous run's state, so install
   * issues GL calls only for what differs.
   */
  public void draw(PMVMatrix matrix, CombinedShaderState shader, GL gl) {
    shader.updateMatrix(matrix);
    RendererState lastState = null;
    for (QuadRun r: runs) {
      if (!r.empty()) {
        r.draw(vbo, shader, lastState, gl);
        lastState = r.state;
      }
    }
    
    // The open run is drawn last; QuadRun.draw returns at once when it has no quads.
    if (lastrun != null) {
      lastrun.draw(vbo, shader, lastState, gl);
    }    
  }
  
  public void setClip(Rectangle r) {
    switchRun(state.changeClip(r));
  }
  
  public RendererState getState() {
    return state;
  }

  public void quadList(PackRectGlyphCacheES2.TextRenderQuadList data) {
    lastrun.quads(data);
  }
}
