/*
 * Pixmap backed by CPU-side TextureData that becomes a JOGL Texture on the first realize or bind,
 * after which the data is released. Width, height and alpha come from the data at construction;
 * target, texture size and coordinates come from the Texture once it exists. flush releases any
 * data not yet uploaded and hands the pixmap to its Flusher; JOGLTexturePixmapFlusher queues it
 * and later calls destroy with a GL to free the texture.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GraphicContext;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import javax.media.opengl.GL;

public class JOGLTextureBasedPixmap extends JOGLAbstractPixmap {

    protected TextureData data;
    protected Texture texture;
    private TextureCoords coords;
    
    public JOGLTextureBasedPixmap(TextureData data, double scale, JOGLAbstractPixmap.Flusher flusher) {
        this.data = data;
        // The flusher may be null, in which case flush only releases the data.
        fFlusher = flusher;
        setWidth(data.getWidth());
        setHeight(data.getHeight());
        setHasAlpha( data.getPixelFormat() == GL.GL_RGBA );
        setScale(scale);
    }

    @Override
    public GraphicContext getGraphics() {
        // Both graphics methods throw, so nothing can be drawn into this pixmap.
        throw new RuntimeException();
    }

    @Override
    public GraphicContext createGraphics() {
        throw new RuntimeException();
    }

    @Override
    public void bind(GL gl) {
        if ( texture == null ) {
            // Realizes lazily on first bind; caps may be null because realize does not read it.
            realize(gl, null);
        }
        texture.bind(gl);
    }
    

    @Override
    public float getGLHeight() {
        return coords.bottom();
    }
    
    @Override
    public float getGLWidth() {
        return coords.right();
    }

    @Override
    public int getTarget() {
        // Before realization the target is reported as GL_TEXTURE_2D and the id as -1.
        return texture != null ? texture.getTarget() : GL.GL_TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        return texture != null ? texture.getTextureObject(null) : -1;
    }

    @Override
    public int getTexelWidth() {
        return texture.getWidth();
    }

    @Override
    public int getTexelHeight() {
        return texture.getHeight();
    }

    @Override
    public int getTexWidth() {
        // Texel and texture sizes both read the Texture's width and height, so they always match
        // here.
        return texture.getWidth();
    }

    @Override
    public int getTexHeight() {
        return texture.getHeight();
    }

    @Override
    public synchronized void flush() {
        // Synchronized like realize, so the data cannot be destroyed while an upload is in
        // progress.
        super.flush();
        if ( data != null ) {
            data.destroy();
            data = null;
        }
        if ( fFlusher != null ) {
            fFlusher.flush(this);
        }
    }
    
    @Override
    public synchronized void realize(GL gl, JOGLTextureCapabilities caps) {
        // Only the first call that still has data uploads; once data is released or flushed, later
        // calls do nothing.
        if ( texture == null && data != null) {
            // Uploaded unscaled: realize may run while a view fades (see JOGLUtilities).
            JOGLUtilities.pushUnitPixelTransfer(gl);
            texture = TextureIO.newTexture(gl, data);
            JOGLUtilities.popPixelTransfer(gl);
            // Top is the image's first row, as in the other pixmaps' coords(); getGLHeight reads
            // bottom().
            coords = texture.getImageTexCoords();
            data.destroy();
            data = null;
            fRealized = true;
        }
    }

    @Override
    public TextureCoords coords() {
        return coords;
    }

    @Override
    public synchronized boolean isReady() {
        return texture != null;
    }


    public void destroy(GL gl) {
    	// Runs on the GL thread via the flusher; the null check and reset make repeated calls
    	// harmless.
    	if (texture != null) {
    		texture.destroy(gl);
    		texture = null;
    	}
    }

}
