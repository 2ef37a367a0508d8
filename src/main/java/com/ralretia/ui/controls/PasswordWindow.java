/*
 * Dims the whole drawing area behind a background control with a black overlay, then paints the
 * control on top. The overlay's opacity climbs from 0 to 0.5 over the first twenty visible paints
 * and then stays there; resetFrame starts the fade again.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.awt.AlphaComposite;

public class PasswordWindow extends BackgroundControl {

	private int fFrame = 0;

	public PasswordWindow(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public void paint(GraphicContext gc) {
		if (fVisible) {

		    // fFrame / 20 is clamped to 0..1 by interpolate, so frame 10 gives alpha 0.25 and
		    // frame 20 or later gives 0.5.
		    float alpha = interpolate(0, 0.5f, fFrame / 20.f);

		    gc.setAlphaComposite(AlphaComposite.SRC_OVER, alpha);
			Color old = gc.getColor();
			gc.setColor(Color.black);
			gc.fillRect(0, 0, 1024, 768);
			gc.setColor(old);
			gc.resetComposite();

			// The counter only advances while the window is visible, so the fade only progresses
			// on visible paints.
			fFrame++;

			super.paint(gc);
		}
	}

	@Override
	public String getType() {
		return "PasswordWindow";
	}

	private final static float interpolate(float a, float b, float ratio) {
		if (ratio < 0)
			ratio = 0;
		else if (ratio > 1)
			ratio = 1;
		return (a + ratio * (b - a));
	}

	public void resetFrame() {
		fFrame = 0;
	}
}
