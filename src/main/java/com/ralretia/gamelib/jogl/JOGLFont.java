/*
 * A font for the GL renderer that measures text and supplies per-character GrayChar glyph bitmaps
 * for caching.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;

public interface JOGLFont {

    public abstract int getWidth(char c);
    public abstract int getWidth(String s);
    public abstract int getHeight();
    public abstract GrayChar get(char c);
    Font getUnderlyingFont();

    FontMetrics getFontMetrics();
}
