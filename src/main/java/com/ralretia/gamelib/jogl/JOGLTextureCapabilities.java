/*
 * Immutable record of texture features of the GL context, built once the context is ready and
 * passed to realizers and pixmap factories.
 */
package com.ralretia.gamelib.jogl;

/**
 * Some capabilities needed during setup (as soon as the context is ready)
 *
 */
public class JOGLTextureCapabilities {
    private final boolean rectangle;
    private final boolean tilable;
    private final boolean supportsABGR;
    /**
     * Texture target that JOGLPixmapFactory gives each buffer-based pixmap it creates.
     */
    private final int target;
    /**
     * Largest texture side in texels, as supplied by the caller.
     */
    private final int maxSize;
    
    public JOGLTextureCapabilities(int target, boolean rectangle, boolean tilable, boolean supportsABGR,int maxSize) {
        this.target = target;
        this.rectangle = rectangle;
        this.tilable = tilable;
        this.supportsABGR = supportsABGR;
        this.maxSize = maxSize;
    }
    
    public boolean isRectangle() {
        return rectangle;
    }

    public boolean isTilable() {
        return tilable;
    }

    public boolean canSupportABGR() {
        return supportsABGR;
    }

    public int getTarget() {
        return target;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
