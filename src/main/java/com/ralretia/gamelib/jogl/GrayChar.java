/*
 * Holds one glyph's grayscale bitmap, its advance and its cache placement.
 */
package com.ralretia.gamelib.jogl;

public class GrayChar {

    public int w;
    public int h;
    public int advance;
    public byte[] gray;
    public GlyphCache.GlyphCell fCache;
    public long lastRender;

}
