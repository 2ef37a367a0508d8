/*
 * A pixmap whose pixels start in a ByteBuffer and are copied into a new texture when realize is
 * first called with a buffer present. After upload the buffer is released and the pixmap is marked
 * realized. flush drops any pending buffer and notifies the Flusher, so a flushed pixmap that was
 * never realized stays unrealized.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public class JOGLBufferBasedPixmap extends JOGLAbstractPixmap implements Pixmap {

    protected ByteBuffer fBuffer;

    /**
     * For a texture that already exists: the id is stored directly.
     */
    JOGLBufferBasedPixmap(Flusher flusher, int target, int textureID, boolean alpha, boolean nonPOT) {
        fTarget = target;
        fTextureID = textureID;
        fHasAlpha = alpha;
        fFlusher = flusher;
        fNonPOT = nonPOT;
    }

    /**
     * No texture id yet; realize creates one.
     */
    JOGLBufferBasedPixmap(Flusher flusher, int target, boolean alpha, boolean nonPOT) {
        fHasAlpha = alpha;
        fFlusher = flusher;
        fTarget = target;
        fNonPOT = nonPOT;
    }

    @Override
    public GraphicContext getGraphics() {
        return null;
    }

    @Override
    public GraphicContext createGraphics() {
        return null;
    }

    public void setBuffer(ByteBuffer buf) {
        fBuffer = buf;
    }

    public ByteBuffer getBuffer() {
        return fBuffer;
    }

    @Override
    public synchronized void flush() {
        // Drops pending pixels so that a later realize does nothing.
        if(fBuffer != null) {
            fBuffer = null;
        }
        if(fFlusher != null) {
           try {
               fFlusher.flush(this);
           } catch (Exception e) {
           }
        }
    }

    @Override
    public String toString() {
        return("Pixmap[" + fName + ",R:" + fRealized + "," + fWidth + "x" + fHeight + "]" );
    }

    @Override
    public synchronized void realize(GL gl, JOGLTextureCapabilities caps) {
        // Runs at most once per buffer: an already realized pixmap, or one with no buffer, is
        // skipped.
        if(!isRealized() && getBuffer() != null) {
            final int textureID = JOGLUtilities.createTextureID(gl);
            setTextureID(textureID, getTarget());
            gl.glEnable(getTarget());
            gl.glBindTexture(getTarget(), textureID);
            // An alignment of 1 lets rows of any byte length, such as RGB at an odd width, be read
            // without padding.
            gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
            // Rewinding makes the upload read from the first byte.
            getBuffer().rewind();
            // Uploaded unscaled: realize may run while a view fades (see JOGLUtilities).
            JOGLUtilities.pushUnitPixelTransfer(gl);
            if(isMipmap()) {
                gl.glTexParameteri(getTarget(), GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
                gl.glTexParameteri(getTarget(), GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
                // glTexImage2D reads the size returned by JOGLUtilities.get2Fold, so the buffer
                // must hold pixels laid out at that size. The internal format is RGBA or RGB by
                // hasAlpha, and the source format comes from getFormat.
                gl.glTexImage2D(getTarget(), 0, hasAlpha() ? GL.GL_RGBA : GL.GL_RGB, JOGLUtilities.get2Fold(getTexelWidth(), caps), JOGLUtilities.get2Fold(getTexelHeight(), caps), 0, getFormat(), GL.GL_UNSIGNED_BYTE, getBuffer());
                // Mipmaps are generated only for GL_TEXTURE_2D; other targets keep just level 0.
                if(getTarget() == GL.GL_TEXTURE_2D)
                    gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
            } else {
                gl.glTexParameteri(getTarget(), GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
                gl.glTexParameteri(getTarget(), GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
                gl.glTexImage2D(getTarget(), 0, hasAlpha() ? GL.GL_RGBA : GL.GL_RGB, JOGLUtilities.get2Fold(getTexelWidth(), caps), JOGLUtilities.get2Fold(getTexelHeight(), caps), 0, getFormat(), GL.GL_UNSIGNED_BYTE, getBuffer());
            }
            JOGLUtilities.popPixelTransfer(gl);
            gl.glDisable(getTarget());
            // The pixels now live in the texture, so the buffer is dropped. The realized flag is
            // set last, so isReady turns true only after the upload.
            final ByteBuffer buf = getBuffer();
            setBuffer(null);
            buf.clear();
            setRealized(true);
        }
    }

}
