/*
 * Font that sizes each glyph as a packer rectangle and draws it into texture data there.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.TextureData;

public interface JOGLPackRectFont extends JOGLFont {

    GrayChar renderTo(TextureData data, char c, Rect rect);

    Rect getPackRectBounds(char c);
    
}
