package com.ralretia.ui.controls;

import com.ralretia.gamelib.Rectangle;

/**
 * Implemented by controls whose area splits into rectangles addressed by a part key.
 */
public interface MultiplePartsControl
{
	/**
	 * Returns the rectangle for the corresponding part.
	 */
	public Rectangle getPart(Object part);
}
