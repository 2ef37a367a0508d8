package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Pixmap;
import com.jogamp.opengl.util.texture.TextureCoords;

import javax.media.opengl.GL;

/**
 * A pixmap abstraction providing at least information on how to bind a texture ! It is possible that 
 * actually the texture is not yet created, in that case, you should call realize(), which is 
 * generally done in the GL thread.
 *
 */
public interface JOGLPixmap extends Pixmap {

    void setTextureID(int textureID, int target);

    void setTile(int width, int height);

    float getGLHeight();

    float getGLWidth();

    int getWidth();

    int getHeight();
    
    int getTexelWidth();
    
    int getTexelHeight();

    int getTexWidth();

    int getTexHeight();

    public void setHasAlpha(boolean hasAlpha);

    boolean hasAlpha();

    int getTarget();

    int getTextureID();

    void flush();

    int getWidth(Object observer);

    int getHeight(Object observer);

    void setFormat(int fmt);
    
    int getFormat();
    
    /**
     * JOGLPixmapRealizerQueue only queues pixmaps for which this is false.
     */
    boolean isRealized();
    
    void setRealized(boolean b);
    
    /**
     * True once a texture exists that bind() can use.
     */
    boolean isReady();
    
    boolean isMipmap();
    
    void setMipmap(boolean b);
    
    float getSubGLY(int suby);
    
    float getSubGLX(int subx);
    
    int getTileWidth();
    
    void setTileWidth(int tw);
    
    int getTileHeight();
    
    void setTileHeight(int th);
    
    String getName();
    
    void setName(String name);

    double getScale();

    /**
     * Binds the pixmap
     */
    void bind(GL gl);

    /**
     * Needs a current GL context. Implementations may ignore caps, and
     * JOGLTextureBasedPixmap.bind() passes null.
     */
    void realize(GL gl, JOGLTextureCapabilities caps);
    
    boolean needsFullCoords();

    TextureCoords coords();

    TextureCoords coords(int tileX, int tileY);

}
