/*
 * Draws a busy indicator made of 18 white dots placed on a circle around the zone centre. The
 * brightness of the dots forms a sine wave that moves a little on each paint, so repeated repaints
 * make it spin. It takes no mouse presses.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class BufferingAnimationControl extends Control
{
	/**
	 * The phase in degrees, raised by 2 on each visible paint; the synchronized paint keeps the
	 * increments from overlapping.
	 */
	private int fFrame;

	public BufferingAnimationControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	@Override
	public synchronized void paint(GraphicContext g)
	{
		if (fVisible)
		{
			
			fFrame+=2;
			// Draw a ring of dots whose alpha cycles between 0 and 1 with the frame counter
			for (int angle = 0; angle < 360; angle+=20) {
				// The sine wave is shifted into the range 0 to 1; for example angle 0 with frame
				// 90 gives alpha 1, and with frame 270 gives 0.
				float alpha = (float) (Math.sin(Math.toRadians(angle+fFrame))+1)/2;
				g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER, alpha);
				Color old = g.getColor();
				g.setColor(Color.white);
				// The zone width is used as the radius on both axes, and each dot is 16 pixels
				// across with its corner at the computed point.
				g.fillOval(fZone.x+fZone.width/2+(int)(Math.sin(Math.toRadians(angle))*fZone.width),
						fZone.y+fZone.height/2+(int)(Math.cos(Math.toRadians(angle))*fZone.width), 16, 16);
				g.setColor(old);
			}
			
			// The composite is reset once after all dots, so the last dot's alpha does not carry
			// over to later painting.
			g.resetComposite();
		}
	}

	@Override
	public String getType()
	{
		return "AnimationControl";
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}
}
