/*
 * A ControlUI that fills a SolidBackgroundControl's bounds with that control's color. Nothing is
 * drawn while the control is hidden or has no color. Preferred size is taken from the control
 * passed to install.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class SolidRectangleControlUI implements ControlUI {

	private Control control;

	@Override
	public void install(View v, UIProperties ui, Control c) {
		control = c;
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		// Casting to SolidBackgroundControl throws ClassCastException for any other control type.
		SolidBackgroundControl s = (SolidBackgroundControl) c;
		
		if (s.isVisible() && s.getColor() != null) {

			Rectangle zone = s.getBounds();
			
			// The previous color is put back after the fill, so later drawing on the same context
			// is not tinted.
			Color old = g.getColor();
			g.setColor(s.getColor());
			g.fillRect(zone.x, zone.y, zone.width, zone.height);
			g.setColor(old);
		}
	}

	@Override
	public boolean shouldBringUp() {
		return false;
	}

	@Override
	public void uninstall(Control c) {

	}

	@Override
	public Dimension getPreferredSize() {
		return control.getPreferredSize();
	}
}
