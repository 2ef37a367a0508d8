/*
 * Describes one texture unit of a multitexture draw: a pixmap, its texture coordinates and the
 * texture-environment settings to apply to it. The static helpers build parts, coordinates and
 * lists in a compact nested style. activate and deactivate switch one unit on and off, with the
 * unit numbered from GL_TEXTURE0 by the order argument.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Pixmap;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.util.Arrays;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * A texture which can be part of a multitexture definition
 *
 */
public class JOGLMultiTexturePart {
    private JOGLPixmap texture;
    private TextureCoords coords;
    private List<JOGLTextureEnv> env;

   public JOGLMultiTexturePart(Pixmap texture, TextureCoords coords, List<JOGLTextureEnv> env) {
        // The cast means any Pixmap that is not a JOGLPixmap fails here with a ClassCastException.
        this.texture = (JOGLPixmap)texture;
        this.coords = coords;
        this.env = env;
    }
    
    public static List<JOGLMultiTexturePart> multitexture(JOGLMultiTexturePart ...textures) {
        return Arrays.asList(textures);
    }
    
    public static JOGLMultiTexturePart texture(Pixmap texture, TextureCoords coords, List<JOGLTextureEnv> env) {
        return new JOGLMultiTexturePart(texture, coords, env);
    }
    
    public static TextureCoords coords(float left, float top, float right, float bottom) {
        // TextureCoords takes (left, bottom, right, top), so the arguments are reordered;
        // coords(0, 0, 1, 1) becomes left 0, bottom 1, right 1, top 0.
        return new TextureCoords(left,bottom, right, top);
    }
    
    public static JOGLTextureEnv env(int env, int mode) {
        return new JOGLTextureEnv(env, mode);
    }
    
    public static List<JOGLTextureEnv> envs(JOGLTextureEnv ...envs) {
        return Arrays.asList(envs);
    }
    
    public void activate(GL2 gl, int order) {
        // The unit is selected first because the bind, the env calls and glTexParameteri below all
        // act on the active unit's bound texture.
        gl.glActiveTexture(GL.GL_TEXTURE0+order); 
        gl.glEnable(texture.getTarget()); 
        texture.bind(gl);
        for(JOGLTextureEnv tenv:env) {
            tenv.apply(gl);
        }
        gl.glTexParameteri(texture.getTarget(), GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP);
        gl.glTexParameteri(texture.getTarget(), GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP);
    }

    public void deactivate(GL gl, int order) {
        // Must be given the same order used in activate, or a different unit is disabled.
        gl.glActiveTexture(GL.GL_TEXTURE0+order); 
        gl.glDisable(texture.getTarget()); 
    }
    
    public JOGLPixmap getTexture() {
        return texture;
    }

    public TextureCoords getCoords() {
        return coords;
    }
}
