/*
 * Declares two callbacks and holds no state of its own.
 */
package com.ralretia.gamelib;

/**
 * Called by the render loop: once when the GL context is ready, then before the view is painted
 * in every frame.
 */
public interface GameFrameListener {

	void initialise();

	void frameRendering();
}
