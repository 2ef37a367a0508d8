/*
 * Wraps a gamelib Font as a JOGLFont for GL text rendering.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;

public interface JOGLFontFactory {

    JOGLFont create(Font font);

}
