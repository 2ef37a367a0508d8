/*
 * Supplies a JOGL graphic context's fonts, scale ratio, frame size and texture capabilities. Fonts
 * pass through two caches: a static one shared by every context, mapping each Font to the JOGLFont
 * the font factory built for it, and a per-context one mapping that JOGLFont to one derived at the
 * context's scale ratio. getScaledFont fills the second on demand, and setScaleRatio empties it
 * when the ratio changes. Matrix, projection and statistics handling are left to subclasses.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;

import java.util.Hashtable;

import javax.media.opengl.GL;

public abstract class AbstractJOGLGraphicContext implements GraphicContext, JOGLGraphicContext {

  /* ================================================================================ */
  /*                                   Attributes */
  /* ================================================================================ */

  private static Hashtable<Font<?>, JOGLFont> fFontCache = new Hashtable<Font<?>, JOGLFont>();
  /**
   * Keyed by the unscaled font, not by the scale ratio. setScaleRatio clears it on every change.
   * Each context has its own, so a context at another ratio gets fonts derived at its own ratio.
   */
  protected Hashtable<JOGLFont, JOGLFont> fDerivedFontCache = new Hashtable<JOGLFont, JOGLFont>();
  /**
   * Also the key under which initFont finds the JOGLFont every context starts with.
   */
  private static Font<?> DefaultFont = Font.newFont("dialog", Font.PLAIN, 12.0F);

  /**
   * Unscaled current font; getScaledFont derives from it the size that getFontMetrics() measures.
   */
  protected JOGLFont fFont;

  protected static class BlendingOps {
    public int fSrc, fDst;

    public BlendingOps(int src, int dst) {
      fSrc = src;
      fDst = dst;
    }
  }

  /**
   * Source and destination blend factor pairs, static so every context sees the same table; the
   * first two entries hold the same pair.
   */
  protected static BlendingOps[] fBlendingOps = new BlendingOps[] { new BlendingOps(GL.GL_ZERO, GL.GL_ZERO),
      new BlendingOps(GL.GL_ZERO, GL.GL_ZERO), new BlendingOps(GL.GL_ONE, GL.GL_ZERO),
      new BlendingOps(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA), new BlendingOps(GL.GL_ONE_MINUS_DST_ALPHA, GL.GL_ONE),
      new BlendingOps(GL.GL_DST_ALPHA, GL.GL_ZERO),
      new BlendingOps(GL.GL_ZERO, GL.GL_SRC_ALPHA),
      new BlendingOps(GL.GL_ONE_MINUS_DST_ALPHA, GL.GL_ZERO),
      new BlendingOps(GL.GL_ZERO, GL.GL_ONE_MINUS_SRC_ALPHA), new BlendingOps(GL.GL_ZERO, GL.GL_ONE),
      new BlendingOps(GL.GL_DST_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA),
      new BlendingOps(GL.GL_ONE_MINUS_DST_ALPHA, GL.GL_SRC_ALPHA),
      new BlendingOps(GL.GL_ONE_MINUS_DST_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA), new BlendingOps(GL.GL_SRC_ALPHA, GL.GL_ONE),
      new BlendingOps(GL.GL_ONE_MINUS_DST_COLOR, GL.GL_SRC_COLOR) };

  protected Rectangle fDefaultClipRect;

  protected float fScaleRatio = 1.0f;

  private final JOGLFontFactory fontFactory;
  private final JOGLTextureCapabilities textureCaps;
  private Dimension frame;

  /* ================================================================================ */
  /*                                      Life */
  /* ================================================================================ */

  public AbstractJOGLGraphicContext(Dimension frame, JOGLFontFactory fontFactory, JOGLTextureCapabilities textureCaps) {
    this.fontFactory = fontFactory;
    this.textureCaps = textureCaps;

    this.frame = frame;

    initFont();
  }

  protected void initFont() {
    // The lock lets only one context build the default font when several are constructed at once;
    // the cache is empty only until the first context puts the default font in.
    synchronized (fFontCache) {
      if (fFontCache.size() == 0) {
        fFont = fontFactory.create(DefaultFont);
        fFontCache.put(DefaultFont, fFont);
      }
    }

    // Outside the lock, so every context reads the same JOGLFont for the default font, whichever
    // context built it.
    fFont = fFontCache.get(DefaultFont);
  }

  /* ================================================================================ */
  /*                                    Font */
  /* ================================================================================ */

  public Font<?> getFont() {
    return fFont != null ? fFont.getUnderlyingFont() : null;
  }

  public void setFont(Font<?> font) {
    // A null font is ignored and the current one kept.
    if (font != null) {
      fFont = getCachedFont(font);
    }
  }

  private JOGLFont getCachedFont(Font<?> font) {
    // A Font equal to one any context has seen reuses its JOGLFont; only a miss asks the factory.
    JOGLFont cachedFont = fFontCache.get(font);
    if (cachedFont == null) {
      cachedFont = fontFactory.create(font);
      fFontCache.put(font, cachedFont);
    }
    return cachedFont;
  }

  protected JOGLFont getScaledFont(JOGLFont f) {
    if (f == null)
      return null;

    // Example: a 12-point font at ratio 1.5 gives 18; computed on every call but used only on a
    // miss.
    float size = f.getUnderlyingFont().getSize() * fScaleRatio;
    JOGLFont derived = fDerivedFontCache.get(f);

    if (derived == null) {
      // The derived Font also goes through the shared cache, so contexts at the same ratio share
      // its JOGLFont.
      Font<?> font = f.getUnderlyingFont().deriveFont(size);
      derived = getCachedFont(font);
      fDerivedFontCache.put(f, derived);
    }

    return derived;
  }

  public FontMetrics getFontMetrics() {
    return getScaledFont(fFont).getFontMetrics();
  }

  public FontMetrics getFontMetrics(Font<?> f) {
    // Unscaled metrics for any font; the font joins the shared cache if new, while fFont stays as
    // it was.
    JOGLFont font = getCachedFont(f);
    return font.getFontMetrics();
  }

  /* ================================================================================ */
  /*                                   Transformation */
  /* ================================================================================ */

  public void setScaleRatio(float scaleRatio) {
    // An equal ratio keeps the derived fonts; after a change the next getScaledFont derives anew
    // at the new size instead of returning one at the old size.
    if (fScaleRatio != scaleRatio) {
      fDerivedFontCache.clear();
    }
    fScaleRatio = scaleRatio;
  }

  /* ================================================================================ */
  /*                                Graphic Context Management */
  /* ================================================================================ */

  public JOGLTextureCapabilities getTextureCapabilities() {
    return textureCaps;
  }

  public Dimension getFrame() {
    return frame;
  }

  public void setFrame(Dimension frame) {
    this.frame = frame;
  }

  /* ================================================================================ */
  /*                                  Context Management */
  /* ================================================================================ */

  public abstract void resetMatrix();

  /**
   * The render loop calls this on reshape with the new drawable width and height.
   */
  public abstract void setOrtho(int width, int height);

  public abstract GLStatistics getGlStats();

}
