/*
 * A busy indicator that draws a ring of white dots whose opacity shifts a little on every paint.
 * This gives the look of rotation without a timer, so it only animates while something keeps
 * repainting it. It never takes mouse presses.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class SpinningWheelControl extends Control {

	private int fFrame;

	public SpinningWheelControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public synchronized void paint(GraphicContext g) {
		if (fVisible)
		{
			fFrame += 2;
			// Draws 18 dots, one every 20 degrees.
			for (int i = 0 ; i < 360 ; i+=20)
			{
				// The dot's angle plus the frame phase gives a sine wave, so alpha runs between
				// -0.5 and 0.5 around the ring.
				float alpha = (float) Math.sin(Math.toRadians(i+fFrame))/2f;
				g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER, alpha);
				
				Color old = g.getColor(); 
				
				g.setColor(Color.white);
				// With a 100 by 80 zone and scale 1, integer math gives 80*6/100 = 4 pixels.
				int radius = (int) (Math.min(fZone.width, fZone.height)*6/100/getView().getScaleRatio());
				g.fillOval(fZone.x+fZone.width/2 + (int)(Math.sin(Math.toRadians(i))*fZone.width), fZone.y + fZone.height/2 + (int)(Math.cos(Math.toRadians(i))*fZone.width), radius, radius);
				g.setColor(old);
			}
			g.resetComposite();
		}
	}

	@Override
	public String getType() {
		return "spinningwheel";
	}
	
	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;	
	}
	
}
