/*
 * Holds one texture-environment parameter and value and sets it with glTexEnvi on the active
 * texture unit.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL2;

public class JOGLTextureEnv {
    
    private int env, mode;
    
    public JOGLTextureEnv(int env, int mode) {
        this.env = env;
        this.mode = mode;
    }

    public void apply(GL2 gl) {
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, env, mode); 
    }
}
