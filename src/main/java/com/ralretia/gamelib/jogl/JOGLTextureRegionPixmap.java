/*
 * Pixmap for one region of an atlas texture: binding binds the whole texture, and its coordinates
 * are the region's sub-rectangle. Sizes come from the region, with logical width and height
 * divided by the scale. realize and flush do nothing.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import javax.media.opengl.GL;

public class JOGLTextureRegionPixmap extends JOGLAbstractPixmap implements JOGLPixmap {

    private final Texture texture;
    private final TextureAtlas.Region region;
    private TextureCoords coords;
    
    public JOGLTextureRegionPixmap(TextureAtlas.Region r, Texture texture, double scale) {
        this.texture = texture;
        region = r;
        // Passes the region's lower edge, top + height, as y1 and its upper edge, top, as y2,
        // giving the region's rectangle in the page texture's coordinate space.
        coords = r.page.texture.getSubImageTexCoords(region.left, region.top + region.height, region.left + region.width, region.top);
        setHasAlpha( r.page.format.hasAlpha() );
        setScale(scale);
    }

    @Override
    public void bind(GL gl) {
        texture.bind(gl);
    }
    

    @Override
    public float getGLHeight() {
        return coords.top();
    }
    
    @Override
    public float getGLWidth() {
        return coords.right();
    }

    @Override
    public int getTarget() {
        return texture != null ? texture.getTarget() : GL.GL_TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        return texture != null ? texture.getTextureObject(null) : -1;
    }

    @Override
    public int getWidth() {
        // Truncates toward zero: a 65-texel region at scale 2 gives width 32.
        return (int)(region.width / scale);
    }

    @Override
    public int getHeight() {
        return (int)(region.height / scale);
    }

    @Override
    public int getTexelWidth() {
        return region.width;
    }

    @Override
    public int getTexelHeight() {
        return region.height;
    }

    @Override
    public int getTexWidth() {
        return region.width;
    }

    @Override
    public int getTexHeight() {
        return region.height;
    }

    @Override
    public synchronized void flush() {
    }
    
    @Override
    public synchronized void realize(GL gl, JOGLTextureCapabilities caps) {

    }

    @Override
    public synchronized boolean isReady() {
        return texture != null;
    }
    
    @Override
    public boolean needsFullCoords() {
    	return true;
    }

    @Override
    public TextureCoords coords() {
        return coords;
    }

    /**
     * The tile's pixel offset scaled by the region's span per texel.
     */
    @Override
    public float getSubGLY(int suby) {
        // With top 0.2, bottom 0.6, region height 100 and tile height 25, suby 1 gives 0.2 + 25 *
        // 0.4 / 100 = 0.3.
        return coords.top() + suby * getTileHeight() * (coords.bottom() - coords.top()) / region.height;
    }

    @Override
    public float getSubGLX(int subx) {
        return coords.left() + subx * getTileWidth() * (coords.right() - coords.left()) / region.width;
    }

}
