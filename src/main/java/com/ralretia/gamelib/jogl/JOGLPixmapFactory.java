package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.texture.TextureData;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public class JOGLPixmapFactory {

    private JOGLTextureCapabilities caps;
    private double scale;
    
    public JOGLPixmapFactory(double scale, JOGLTextureCapabilities caps) {
        this.caps = caps;
        this.scale = scale;
    }
    
    /**
     * The pixmap gets no name and has alpha only for GL_RGBA data. The buffer must be a
     * ByteBuffer. No GL texture is created here. The pixmap takes the data's pixel format and the
     * texture size get2Fold gives for the capabilities.
     */
    public JOGLPixmap create(TextureData data) {
        JOGLBufferBasedPixmap px = new JOGLBufferBasedPixmap(null, caps.getTarget(), data.getPixelFormat()==GL.GL_RGBA, caps.isRectangle());
        px.setBuffer((ByteBuffer) data.getBuffer());
        px.setScale(scale);
        px.setHeight(data.getHeight());
        px.setWidth(data.getWidth());
        px.setFormat(data.getPixelFormat());
        px.setTextureWidth(JOGLUtilities.get2Fold(data.getWidth(), caps));
        px.setTextureHeight(JOGLUtilities.get2Fold(data.getHeight(), caps));
        return px;
    }

}
