/*
 * Draws an HTML control as a tooltip that fades in over successive repaints, above a filled and
 * outlined background rectangle, and does not take mouse presses. Each visible paint sets a
 * source-over alpha from a frame counter, lets the superclass draw, advances the counter and then
 * resets the composite.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class TooltipControl extends HTMLControl
{
	/**
	 * Counts the paints made while visible; divided by ten it gives the fade ratio.
	 */
	private int			fFrame;
	
	private final Color		fBackColor;
	private final Color		fBorderColor;
	
	public TooltipControl(View father,String name,UIProperties ui,UIProperties text)
	{
		super(father,name,ui,text);
		// Colours are read under the control's name plus a suffix, e.g. "tip.backcolor" for a
		// control named "tip".
		fBackColor	= GraphicUtilities.getColor(ui, name + ".backcolor");
		fBorderColor	= GraphicUtilities.getColor(ui, name + ".bordercolor");
	}
	@Override
	public synchronized void paint(GraphicContext g)
	{
		if (fVisible)
		{
			// fade in over the first ten frames
			float alpha = interpolate(0.0f, 1.0f, (fFrame/10.0f));
			g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER, alpha);
			super.paint(g);
			fFrame++;
			// Resets the composite so that later drawing is not translucent.
			g.resetComposite();
		}
	}
	@Override
	public String getType()
	{
		return "TooltipControl";
	}
	@Override
	public boolean mousePressed(MouseEvent e)
	{
		// Reports the press as not handled.
		return false;
	}
	private final static float interpolate(float a, float b, float ratio)
	{
		// Clamps the ratio to the range 0 to 1, so the result always lies between a and b.
		if (ratio < 0.0f)
			ratio = 0.0f;
		else if (ratio > 1.0f)
			ratio = 1.0f;

		return a + ratio * (b - a);
	}
	@Override
	protected void drawBackground(GraphicContext g,Dimension dim)
	{
		Color old = g.getColor();
		g.setColor(fBackColor);
		// The fill and the border share one rectangle that starts 4 pixels left of the zone and is
		// 6 pixels taller than dim.
		g.fillRect(fZone.x - 4, fZone.y , dim.width , dim.height + 6);
		g.setColor(fBorderColor);
		g.drawRect(fZone.x - 4, fZone.y , dim.width , dim.height + 6);
		g.setColor(old);
	}
}
