/*
 * Adds nothing to GraphicDevice; its constructor passes all three arguments through unchanged.
 */
package com.ralretia.gamelib;

import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

/**
 * The device the animation engine hands to animations; it draws as GraphicDevice does.
 */
public class EnhancedGraphicDevice extends GraphicDevice {

	public EnhancedGraphicDevice(GraphicContext real, View view, boolean dispose) {
		super(real, view, dispose);
	}
}
