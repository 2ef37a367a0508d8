/*
 * Draws cached glyphs as textured quads with the fixed-function GL2 pipeline. preRender saves all
 * GL attributes and sets neutral colour and pixel-transfer state, and postRender restores them, so
 * the two must be called as a pair. prepareRender binds the backing texture once. Each render call
 * then looks up or adds the character's packed rectangle, stamps its last-render time, and emits
 * one quad whose texture coordinates come from that rectangle.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.packrect.Rect;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class GL1PackRectGlyphCache extends PackRectGlyphCache {

    public GL1PackRectGlyphCache(GL gl, int w, int h) {
        super(gl, w, h);
    }

    @Override
    protected void postRender(GL glContext) {
        final GL2 gl = glContext.getGL2();
        gl.glPopAttrib();
    }

    @Override
    protected void preRender(GL glContext) {
        final GL2 gl = glContext.getGL2();

        // Everything set below is undone by the glPopAttrib in postRender, so the caller's GL
        // state survives glyph drawing.
        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glDisable(GL.GL_COLOR_LOGIC_OP);
        gl.glBlendFunc( GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA );
        gl.glDisable(GL.GL_BLEND);
        // Unit pixel-transfer scales keep glyph uploads done between preRender and postRender from
        // being rescaled by any state the caller left set.
        gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_RED_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_GREEN_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_BLUE_SCALE, 1.0f);
    }

    @Override
    public void prepareRender(GL glContext) {
        final GL2 gl = glContext.getGL2();

        getBackingStore().texture.bind(gl);
        // GL_MODULATE multiplies the glyph texel by the current colour, so text takes the colour
        // set before drawing.
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
    }

    @Override
    public int render(JOGLFixedFuncES2GraphicContext gc, GL glContext, JOGLPackRectFont font, char c, int x, int y, long tm) {
        int x1, y1, x2, y2;
        final GL2 gl = glContext.getGL2();

        GrayChar glyph = font.get(c);
        Rect r = charToRect.get(glyph);

        // On a miss, add packs the glyph, and the GrayChar is taken from the new rectangle's user
        // data.
        if(glyph == null || r == null) {
            r = add(gl, font, c);
            glyph = (GrayChar) r.getUserData();
        }

        if(r.getUserData()!=null) {
            final GrayChar data = (GrayChar) r.getUserData();
            // The frame time recorded here marks the glyph as recently used.
            if(data!=null) data.lastRender = tm;
        }

        x1 = x;
        y1 = y;
        x2 = x + r.w();
        y2 = y + r.h();

        final float w = getBackingStore().texture.getWidth();
        final float h = getBackingStore().texture.getHeight();
        // Texel rectangle to normalized coordinates: a rect at x=32, width 16 in a 256-wide
        // texture gives tx1=0.125 and tx2=0.1875.
        final float tx1 = (r.x() )/w;
        final float ty1 = r.y()/h;
        final float tx2 = (r.x() + r.w())/w;
        final float ty2 = (r.y() + r.h())/h;

        gl.glBegin(GL2.GL_QUADS);
        gl.glTexCoord2f(tx1, ty1);
        gl.glVertex2i(x1, y1);
        gl.glTexCoord2f(tx2, ty1);
        gl.glVertex2i(x2, y);
        gl.glTexCoord2f(tx2, ty2);
        gl.glVertex2i(x2, y2);
        gl.glTexCoord2f(tx1, ty2);
        gl.glVertex2i(x, y2);
        gl.glEnd();

        // The caller moves the pen right by this advance for the next character.
        return glyph.advance;
    }
}
