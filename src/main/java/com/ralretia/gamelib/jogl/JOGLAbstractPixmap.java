/*
 * Base state for pixmaps backed by a GL texture: target and id, image size in texels, allocated
 * texture size, and the ratios used as texture coordinates. The size setters recompute those
 * ratios. For GL_TEXTURE_2D the ratios are normalized, and for other targets they are in texels.
 * scale maps texel size to logical size, and the tile fields let coords(int, int) address grid
 * cells of the texture.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GraphicContext;
import com.jogamp.opengl.util.texture.TextureCoords;

import javax.media.opengl.GL;

public abstract class JOGLAbstractPixmap implements JOGLPixmap {

    protected int fTarget;
    protected int fTextureID;
    protected int fHeight, fWidth;
    protected int fTexWidth, fTexHeight;
    /**
     * The texture coordinate of the image's far edge, which is less than 1 when the texture is
     * padded.
     */
    protected float fWidthRatio, fHeightRatio;
    protected boolean fHasAlpha;
    protected boolean fRealized;
    protected int fDstFormat;
    private boolean fMipmap;
    protected boolean fNonPOT;
    private int fTileWidth;
    private int fTileHeight;
    /**
     * Logical size is texel size divided by scale: 128 texels at scale 2 give getWidth() 64.
     */
    protected double scale = 1.0;
    protected String fName;

    protected Flusher fFlusher;

    /**
     * Ratios are recomputed only by the size setters, so set the target before them when it
     * matters.
     */
    public void setTextureID(int tid, int target) {
        fTarget = target;
        fTextureID = tid;
    }

    public void setTile(int width, int height) {
        fTileWidth = width;
        fTileHeight = height;
    }

    public void bind(GL gl) {
        gl.glBindTexture(fTarget, fTextureID);
    }

    public float getGLHeight() {
        return fHeightRatio;
    }

    public float getGLWidth() {
        return fWidthRatio;
    }

    public int getWidth() {
        // The cast truncates: 100 texels at scale 3.0 give 33.
        return (int) (fWidth / scale);
    }

    public int getHeight() {
        return (int) (fHeight / scale);
    }

    public int getTexelWidth() {
        return fWidth;
    }

    public int getTexelHeight() {
        return fHeight;
    }

    public int getTexWidth() {
        return fTexWidth;
    }

    public int getTexHeight() {
        return fTexHeight;
    }

    public final void setHasAlpha(boolean b) {
        this.fHasAlpha = b;
    }

    public final boolean hasAlpha() {
        return fHasAlpha;
    }

    public int getTarget() {
        return fTarget;
    }

    public int getTextureID() {
        return (fTextureID);
    }

    /**
     * Does nothing here; subclasses override it to release data.
     */
    public synchronized void flush() {
    }

    protected void setTextureHeight(int texHeight) {
        fTexHeight = texHeight;
        updateHeightRatio();
    }

    protected void setTextureWidth(int texWidth) {
        fTexWidth = texWidth;
        updateWidthRatio();
    }

    protected void setHeight(int height) {
        fHeight = height;
        updateHeightRatio();
    }

    protected void setWidth(int width) {
        fWidth = width;
        updateWidthRatio();
    }

    public final int getWidth(Object observer) {
        return (getWidth());
    }

    public final int getHeight(Object observer) {
        return (getHeight());
    }

    private void updateHeightRatio() {
        // Example: an image 100 high in a 128-high 2D texture gives 0.78125. For other targets, or
        // when no texture size is known yet, the ratio is the texel count, which also avoids
        // dividing by zero.
        if(fTexHeight != 0 && fTarget == GL.GL_TEXTURE_2D)
            fHeightRatio = (float)fHeight / (float)fTexHeight;
        else
            fHeightRatio = (float)fHeight;
    }

    private void updateWidthRatio() {
        if(fTexWidth != 0 && fTarget == GL.GL_TEXTURE_2D)
            fWidthRatio = (float)fWidth / (float)fTexWidth;
        else
            fWidthRatio = (float)fWidth;
    }

    public void setFormat(int format) {
        fDstFormat = format;
    }

    public int getFormat() {
        return fDstFormat;
    }

    public synchronized boolean isRealized() {
        return (fRealized);
    }

    public synchronized void setRealized(boolean realized) {
        fRealized = realized;
    }

    public synchronized boolean isReady() {
        return fRealized;
    }

    public boolean isMipmap() {
        return fMipmap;
    }

    public void setMipmap(boolean b) {
        fMipmap = b;
    }

    /**
     * Gives the start of tile row suby: a tile height of 32 and suby 2 in a 256-high 2D texture
     * give 0.25.
     */
    public float getSubGLY(int suby) {
        if(fTexHeight != 0 && fTarget == GL.GL_TEXTURE_2D)
            return ((float)(suby * fTileHeight) / (float)fTexHeight);
        else
            return (suby * fTileHeight);
    }

    public float getSubGLX(int subx) {
        if(fTexWidth != 0 && fTarget == GL.GL_TEXTURE_2D)
            return ((float)(subx * fTileWidth) / (float)fTexWidth);
        else
            return (subx * fTileWidth);
    }


    public int getTileWidth() {
        return (fTileWidth);
    }


    public void setTileWidth(int tileWidth) {
        this.fTileWidth = tileWidth;
    }


    public int getTileHeight() {
        return (fTileHeight);
    }


    public void setTileHeight(int tileHeight) {
        this.fTileHeight = tileHeight;
    }

    public String getName() {
        return (fName);
    }


    public void setName(String name) {
        this.fName = name;
    }

    public double getScale() {
        return scale;
    }

    protected void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Does nothing here; subclasses create and upload the texture.
     */
    public synchronized void realize(GL gl, JOGLTextureCapabilities caps) {
    }

    public GraphicContext getGraphics() {
        return null;
    }

    public GraphicContext createGraphics() {
        return null;
    }

    public boolean needsFullCoords() {
        return false;
    }

    /**
     * Cached by coords() on first use.
     */
    private TextureCoords coords;

    /**
     * Built once and cached, so later size or target changes do not update it. Top is 0 and bottom
     * the image height: the first row of the data is the image's top row.
     */
    public TextureCoords coords() {
        if(coords == null) {
            coords = new TextureCoords(0, getGLHeight(), getGLWidth(), 0);
        }
        return coords;
    }

    /**
     * Built fresh on every call. The tile spans from its own origin (top) to the next tile's origin
     * (bottom), oriented as coords(); TextureCoords takes left, bottom, right, top.
     */
    public TextureCoords coords(int tilex, int tiley) {
        return new TextureCoords(getSubGLX(tilex), getSubGLY(tiley + 1), getSubGLX(tilex + 1), getSubGLY(tiley));
    }

    /**
     * A pixmap passes itself to this callback when it is flushed; JOGLBufferBasedPixmap calls it
     * from flush.
     */
    public interface Flusher {
        public void flush(JOGLPixmap p);
    }
}
