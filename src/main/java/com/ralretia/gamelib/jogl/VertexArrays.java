/*
 * Fills shared static direct float buffers with the corners of an axis-aligned quad and its
 * texture coordinates, and draws the quad as a four-vertex triangle strip through fixed-function
 * client arrays. Each quad or texcoord call overwrites and rewinds the same buffer, so a returned
 * buffer holds its values only until the next call.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.GLArrayDataServer;

import java.nio.FloatBuffer;

import javax.media.opengl.GL2ES1;

public class VertexArrays
{
    private static FloatBuffer vertices = Buffers.newDirectFloatBuffer(12);
    private static FloatBuffer tex = Buffers.newDirectFloatBuffer(8);
    /**
     * Gives the corners, in quad's order, the full 0 to 1 texture range.
     */
    private static FloatBuffer fulltex = Buffers.newDirectFloatBuffer(new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f });
    private static float[] quad = new float[8];
    private static float[] texture = new float[8];

    private static GLArrayDataServer fulltexVBO;

    /**
     * Corners go (x,y), (x+w,y), (x,y+h), (x+w,y+h), the order a triangle strip needs to cover the
     * rectangle with two triangles; only the first 8 of the 12 floats are written.
     */
    public static FloatBuffer quad(int x, int y, int w, int h)
    {
        quad[0] = x;
        quad[1] = y;
        quad[2] = x + w;
        quad[3] = y;
        quad[4] = x;
        quad[5] = y + h;
        quad[6] = x + w;
        quad[7] = y + h;

        vertices.rewind();
        vertices.put(quad);

        vertices.rewind();
        return vertices;
    }

    public static FloatBuffer texcoord(float x1, float y1, float x2, float y2)
    {
        texture[0] = x1;
        texture[1] = y1;
        texture[2] = x2;
        texture[3] = y1;
        texture[4] = x1;
        texture[5] = y2;
        texture[6] = x2;
        texture[7] = y2;

        tex.rewind();
        tex.put(texture);

        tex.rewind();
        return tex;
    }

    public static FloatBuffer fulltexcoord()
    {
        return fulltex;
    }

    public static void drawTexturedQuad(JOGLFixedFuncES2GraphicContext gc, GL2ES1 gl, int x, int y, int w, int h, float tx1, float ty1, float tx2,
            float ty2)
    {
        gc.checkClientState(gl, GL2ES1.GL_VERTEX_ARRAY, GL2ES1.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(2, GL2ES1.GL_FLOAT, 0, quad(x, y, w, h));
        gl.glTexCoordPointer(2, GL2ES1.GL_FLOAT, 0, texcoord(tx1, ty1, tx2, ty2));
        gl.glDrawArrays(GL2ES1.GL_TRIANGLE_STRIP, 0, 4);
    }

    public static void drawFullTexturedQuad(JOGLFixedFuncES2GraphicContext gc, GL2ES1 gl, int x, int y, int w, int h)
    {
        gc.checkClientState(gl, GL2ES1.GL_VERTEX_ARRAY, GL2ES1.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(2, GL2ES1.GL_FLOAT, 0, quad(x, y, w, h));
        gl.glTexCoordPointer(2, GL2ES1.GL_FLOAT, 0, fulltexcoord());
        gl.glDrawArrays(GL2ES1.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Created, sealed and bound on the first call only; later calls return the cached object.
     */
    private static GLArrayDataServer fullTextureCoordArray(GL2ES1 gl)
    {
        if (fulltexVBO == null)
        {
            fulltexVBO = GLArrayDataServer.createFixed(GL2ES1.GL_TEXTURE_COORD_ARRAY, 2, GL2ES1.GL_FLOAT, false, 0, GL2ES1.GL_STATIC_DRAW);
            fulltexVBO.seal(true);
            fulltexVBO.bindBuffer(gl, true);
        }
        return fulltexVBO;
    }

}
