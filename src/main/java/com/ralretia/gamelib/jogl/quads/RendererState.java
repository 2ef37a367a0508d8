/*
 * Holds one snapshot of the GL and shader state that a run of quads is drawn with: two texture
 * slots, a clip rectangle, blending, and accumulated color, transform and alpha values. The change
 * methods return a clone carrying the new value when it differs, and otherwise this same object,
 * which QuadRuns compares by identity to decide whether a new run starts. install brings GL from a
 * previous state to this one with only the calls needed, or sets everything when there is no
 * previous state.
 */
package com.ralretia.gamelib.jogl.quads;

import com.ralretia.gamelib.Rectangle;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;

/** 
 * State of the Open GL renderer.
 * 
 * Used by QuadRuns to chain similar quads together in the same VBO.
 *
 */
class RendererState {

  /**
   * Texture ids for units 0 and 1, where -1 means not set yet: forceInstall skips such a slot and
   * changeTexture fills it in place.
   */
  private int[] texId = { -1, -1 };
  private int textureUnit;
  private Rectangle clip;
  private boolean blend = false;
  private int blendSrc = GL.GL_ONE;
  private int blendDst = GL.GL_ONE_MINUS_SRC_ALPHA;
  /**
   * Accumulators of 4-float colors, 16-float matrices and 1-float alphas; the indices from
   * getIndex are what quads are given.
   */
  private FloatAccumulator colors = new FloatAccumulator(8, 4);
  private FloatAccumulator transform = new FloatAccumulator(8, 16);
  private FloatAccumulator alpha = new FloatAccumulator(8, 1);

  public RendererState() {
  }
  
  public void install(CombinedShaderState shader, RendererState current, GL gl) {
    if (current == null) {
      forceInstall(shader, gl);
    } else {
      if (texId[0] != current.texId[0]) {
        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, texId[0]);
      }
      if (texId[1] != current.texId[1]) {
        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL.GL_TEXTURE_2D, texId[1]);
      }
      if (blend ^ current.blend) {
        if (blend) {
          gl.glEnable(GL.GL_BLEND);
        } else {
          gl.glDisable(GL.GL_BLEND);
        }
      }
      
      if ((blendSrc != current.blendSrc) || (blendDst != current.blendDst)) {
        gl.glBlendFunc(blendSrc, blendDst);
      }

      // Clips are compared by reference first, so an equal but distinct Rectangle still re-enables
      // scissor, but glScissor is skipped when the bounds are equal.
      if (clip != current.clip) {
        if (clip == null) {
          gl.glDisable(GL.GL_SCISSOR_TEST);
        } else {
          gl.glEnable(GL.GL_SCISSOR_TEST);
          if ((current.clip == null) || !current.clip.equals(clip)) {
            gl.glScissor(clip.x, clip.y, clip.width, clip.height);
          }
        }
      }
      
      // Shader uniforms are updated only when the accumulator contents differ by equals.
      if (!colors.equals(current.colors)) {
        shader.updateColor(colors);
      }
      
      if (!transform.equals(current.transform)) {
        shader.updateTransform(transform);
      }

      if (!alpha.equals(current.alpha)) {
        shader.updateAlpha(alpha);
      }
    }
  }

  /**
   * Used for the first run drawn: it sets blending, the blend function, scissor and all three
   * uniform sets unconditionally.
   */
  private void forceInstall(CombinedShaderState shader, GL gl) {
    if (texId[0] >= 0) {
      gl.glActiveTexture(GL.GL_TEXTURE0);
      gl.glBindTexture(GL.GL_TEXTURE_2D, texId[0]);
    }

    if (texId[1] >= 0) {
      gl.glActiveTexture(GL.GL_TEXTURE1);
      gl.glBindTexture(GL.GL_TEXTURE_2D, texId[1]);
    }

    if (blend) {
      gl.glEnable(GL.GL_BLEND);
    } else {
      gl.glDisable(GL.GL_BLEND);
    }
    gl.glBlendFunc(blendSrc, blendDst);

    if (clip == null) {
      gl.glDisable(GL.GL_SCISSOR_TEST);
    } else {
      gl.glEnable(GL.GL_SCISSOR_TEST);
      gl.glScissor(clip.x, clip.y, clip.width, clip.height);
    }

    shader.updateColor(colors);
    shader.updateTransform(transform);
    shader.updateAlpha(alpha);
  }

  /**
   * Example: with texId[0] == -1, changeTexture(5, 0) stores 5 here and returns this, so no new
   * run starts. A later changeTexture(7, 0) returns a clone holding 7, and repeating the same id
   * returns this.
   */
  public RendererState changeTexture(int texid, int textureUnit) {
    if ((texid != texId[textureUnit]) && (texId[textureUnit] != -1)) {
      RendererState newState = cloneRenderer();
      newState.texId[textureUnit] = texid;
      newState.textureUnit = textureUnit;
      return newState;
    } else {
      this.texId[textureUnit] = texid;
      this.textureUnit = textureUnit;
    }
    return this;
  }
  
  /**
   * Reference comparison, so an equal but distinct Rectangle still yields a new state. The clip is
   * copied, so later changes to the caller's Rectangle do not reach it.
   */
  public RendererState changeClip(Rectangle clip) {
    if (clip != this.clip) {
      RendererState newState = cloneRenderer();
      if (clip == null) {
        newState.clip = null;
      } else {
        newState.clip = new Rectangle(clip);
      }
      return newState;
    } else {
      return this;
    }
    
  }
  
  /**
   * When push on this state's accumulator returns true, the value is pushed again into a fresh
   * clone through a recursive call and the clone is returned; when it returns false, this is
   * returned.
   */
  public RendererState changeAlpha(float newAlpha) {
    if (this.alpha.push(newAlpha)) {
      RendererState newState = cloneRenderer();
      newState.changeAlpha(newAlpha);
      return newState;
    } else {
      return this;
    }
  }

  public RendererState changeBlend(boolean blend) {
    if (this.blend ^ blend) {
      RendererState newState = cloneRenderer();
      newState.blend = blend;
      return newState;
    }
    return this;
  }
  
  public RendererState changeBlendFunc(int src, int dst) {
    if ((this.blendSrc != src) || (this.blendDst != dst)) {
      RendererState newState = this.cloneRenderer();
      newState.blendDst = dst;
      newState.blendSrc = src;
      return newState;
    }
    return this;
  }
  
  public RendererState changeColor(float r, float g, float b, float a) {
    if (colors.push(r, g, b, a)) {
      RendererState newState = cloneRenderer();
      newState.changeColor(r, g, b, a);
      return newState;
    } else {
      return this;
    }
  }
  
  public RendererState changeTransform(FloatBuffer tr) {
    if (transform.push(tr)) {
      RendererState newState = cloneRenderer();
      newState.changeTransform(tr);
      return newState;
    } else {
      return this;
    }
  }
  
  /**
   * Copies the scalars and the clip, and seeds each fresh accumulator with only the current value
   * of this one.
   */
  public RendererState cloneRenderer() {
    RendererState clone = new RendererState();
    clone.blend = this.blend;
    clone.blendDst = this.blendDst;
    clone.blendSrc = this.blendSrc;
    clone.clip = (this.clip != null) ? new Rectangle(this.clip) : null;
    clone.texId[0] = this.texId[0];
    clone.texId[1] = this.texId[1];
    clone.alpha.push(this.alpha.getCurrentValue());
    clone.textureUnit = this.textureUnit;
    clone.transform.push(this.transform.getCurrentValue());
    clone.colors.push(this.colors.getCurrentValue());

    return clone;
  }

  public final int getTextureUnit() {
    return textureUnit;
  }

  public final int getColorIndex() {
    return colors.getIndex();
  }

  public final int getTransformIndex() {
    return transform.getIndex();
  }

  public final int getAlphaIndex() {
    return alpha.getIndex();
  }
}
