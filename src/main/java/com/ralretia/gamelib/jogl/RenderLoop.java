package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Dimension;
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

	/**
	 * The size of the drawable, as the last reshape gave it.
	 */
	public Dimension getSize();

	/**
	 * The loop-wide fade behavior (a View.TRANSITION_* value) that views with
	 * TRANSITION_DEFAULT get.
	 */
	public void setFadeBehavior(int fadeBehavior);

	public int getFadeBehavior();

}
