package com.ralretia.gamelib.jogl;

import com.ralretia.views.View;

import javax.media.opengl.GLEventListener;

/**
 * Listener that draws a single View, which is chosen through setView.
 */
public interface RenderLoop extends GLEventListener {

	/**
	 * Set the view that this render loop will render to the GL
	 * @param v the view to render
	 */
	public abstract void setView(View v);

}
