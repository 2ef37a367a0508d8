/*
 * A control that paints nothing itself and only holds a fill color and an optional opacity from
 * the UI properties. Its mouse presses are always ignored. SolidRectangleControlUI reads the color
 * back to fill the bounds.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class SolidBackgroundControl extends Control {

	protected Color fColor;

	public SolidBackgroundControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);

		String color = ui.getPropertyOrDefault("color", name, getType());
		fColor = GraphicUtilities.getColor(color);
		
		if (ui.getPropertyOrDefault("alpha", name, getType()) != null) { // Enables opacity.
			fAlpha = Float.parseFloat(ui.getPropertyOrDefault("alpha", name, getType()));
		}
	}

	@Override
	public String getType() {
		// The "solid" properties section is the default, used when no explicit type is set.
		return isTypeSet() ? super.getType() : "solid";
	}

	public Color getColor() {
		return fColor;
	}

	public void setColor(Color color) {
		fColor = color;
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;
	}
}
