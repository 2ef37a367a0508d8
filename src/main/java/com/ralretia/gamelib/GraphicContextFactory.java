/*
 * Declares a single method that creates a new GraphicContext.
 */
package com.ralretia.gamelib;

public interface GraphicContextFactory {
	public GraphicContext createGraphicContext();
}
