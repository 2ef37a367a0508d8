/*
 * Two fixed GL flags, the GLSL use and the shared context, passed in directly or read once from a
 * Config.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.util.Config;

public class JOGLConfiguration {

    private final boolean useGLSL;
    private final boolean useSharedContext;

    public JOGLConfiguration(boolean useGLSL, boolean useSharedContext) {
        this.useGLSL = useGLSL;
        this.useSharedContext = useSharedContext;
    }

    public JOGLConfiguration(Config config) {
        // Missing keys fall back to GLSL off and the shared context on.
        this.useGLSL = config.getBooleanProperty("opengl.glsl", false);
        this.useSharedContext = config.getBooleanProperty("opengl.shared_context", true);
    }

    public boolean isUseGLSL() {
        return useGLSL;
    }

    public boolean isUseSharedContext() {
        return useSharedContext;
    }

}
