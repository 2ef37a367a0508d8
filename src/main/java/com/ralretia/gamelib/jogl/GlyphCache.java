/*
 * Keeps glyph bitmaps in one zero-filled intensity texture, split into a grid of fixed-size cells.
 * add places each new glyph in the next free cell, working left to right and then top to bottom.
 * Once the grid is full, add evicts a cell that is empty or rarely rendered and clears the evicted
 * glyph's link to it. Each GrayChar points to its GlyphCell, and each cell points back to its
 * glyph and cache, so the pair must be kept consistent.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

class GlyphCache {

    private LinkedList<GlyphCell> fGlyphList = new LinkedList<GlyphCell>();

    int fWidth;
    int fHeight;
    private int fCellWidth;
    private int fCellHeight;
    int fCacheID;
    private boolean fFull;

    protected GlyphCache(GL2 gl, int w, int h, int cw, int ch) {
        fWidth = w;
        fHeight = h;
        fCellWidth = cw;
        fCellHeight = ch;
        // The attribute push and pop around creation leave the caller's colour, blend and
        // pixel-transfer state unchanged.
        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glDisable(GL.GL_COLOR_LOGIC_OP);
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL.GL_BLEND);
        gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_RED_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_GREEN_SCALE, 1.0f);
        gl.glPixelTransferf(GL2.GL_BLUE_SCALE, 1.0f);
        gl.glEnable(GL.GL_TEXTURE_2D);

        int tmp[] = new int[1];
        gl.glGenTextures(1, tmp, 0);
        fCacheID = tmp[0];
        float ftmp[] = new float[1];
        ftmp[0] = 1.0f;
        gl.glPrioritizeTextures(1, tmp, 0, ftmp, 0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, fCacheID);

        // Width times height bytes, one luminance byte per texel, initialised to zero so unused
        // cells sample as empty.
        ByteBuffer buffer = ByteBuffer.allocate(w * h);
        for(int i = 0; i < w * h; i++)
            buffer.put((byte)0);
        buffer.rewind();

        // GL_INTENSITY spreads the single byte to all four channels, alpha included.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL2.GL_INTENSITY, w, h, 0, GL.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE, buffer);
        gl.glDisable(GL.GL_TEXTURE_2D);
        gl.glPopAttrib();
    }

    protected int getCellWidth() {
        return fCellWidth;
    }

    protected int getCellHeight() {
        return fCellHeight;
    }

    protected int getCacheID() {
        return fCacheID;
    }

    protected void add(GL gl, GrayChar glyph) {
        GlyphCell current;
        GlyphCell cellinfo = null;
        int x1, y1;

        // Oversized glyphs are skipped, and their fCache is left untouched.
        if(glyph.w > fCellWidth || glyph.h > fCellHeight) {
            Log.logDebug("glyph too large");
            return;
        }

        if(!fFull) {
            if(fGlyphList.size() == 0) {
                x1 = 0;
                y1 = 0;
            } else {
                GlyphCell tail = fGlyphList.getLast();
                // The next cell follows the last one added. With width 256 and cell width 16, a
                // tail at x=240 gives x1=256, which overflows, so the cell wraps to x=0 on the
                // next row.
                x1 = tail.x + fCellWidth;
                y1 = tail.y;
                if(x1 + fCellWidth > fWidth) {
                    x1 = 0;
                    y1 += fCellHeight;
                    if(y1 + fCellHeight > fHeight)
                        fFull = true;
                }
            }
            if(!fFull) {
                cellinfo = new GlyphCell();
                cellinfo.fGlyph = glyph;
                cellinfo.fCache = this;
                cellinfo.x = x1;
                cellinfo.y = y1;
                // Example: x=32 in a 256-wide cache gives tx1=0.125, and a 10-pixel glyph gives
                // tx2≈0.164.
                cellinfo.tx1 = (float)cellinfo.x / (float)fWidth;
                cellinfo.ty1 = (float)cellinfo.y / (float)fHeight;
                cellinfo.tx2 = cellinfo.tx1 + (float)glyph.w / (float)fWidth;
                cellinfo.ty2 = cellinfo.ty1 + (float)glyph.h / (float)fHeight;
                fGlyphList.add(cellinfo);
            }
        }
        if(fFull) {
            // recycle the first cell that is empty or rarely rendered
            do {
                current = fGlyphList.removeFirst();
                if(current.fGlyph == null || current.fTimesRendered < 5)
                    cellinfo = current;
                current.fTimesRendered = 0;
                fGlyphList.add(current);
            } while(cellinfo == null);
            if(cellinfo.fGlyph != null)
                cellinfo.fGlyph.fCache = null;
            cellinfo.fGlyph = glyph;
            // The cell keeps its x and y; only the far texture corner changes to fit the new
            // glyph's size.
            cellinfo.tx2 = cellinfo.tx1 + (float)glyph.w / (float)fWidth;
            cellinfo.ty2 = cellinfo.ty1 + (float)glyph.h / (float)fHeight;
        }
        glyph.fCache = cellinfo;

        if(cellinfo != null) {
            // This writes into whatever texture is bound to GL_TEXTURE_2D, so the caller must bind
            // fCacheID first.
            gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, cellinfo.x, cellinfo.y, glyph.w, glyph.h, GL.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(glyph.gray));
        }
    }

    public static class GlyphCell {

        /**
         * Texel origin of the cell inside the cache texture.
         */
        int x;
        int y;
        /**
         * Normalized texture corners of the glyph, which can be smaller than the cell.
         */
        float tx1;
        float ty1;
        float tx2;
        float ty2;
        GrayChar fGlyph;
        GlyphCache fCache;
        int fTimesRendered;
    }
}
