/*
 * Draws one straight line along an edge of its zone in a configured color. The color defaults to
 * white and the direction defaults to horizontal.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class RulerControl extends Control
{
	/*
	 * Define this control to draw line where needed
	 */

	enum Type {vertical, horizontal};

	private Type type;
	private Color color;

	public RulerControl(View father, String name, UIProperties ui, UIProperties others)
	{
		super(father, name, ui, others);

		// The lookups pass getType() as the default group, so the defaults are read under ruler.
		if (ui.getPropertyOrDefault("color", name, getType()) != null)
			color = GraphicUtilities.getColor(ui.getPropertyOrDefault("color", name, getType()));
		else
			color = Color.white;

		// The value must exactly match vertical or horizontal, or Type.valueOf throws an
		// IllegalArgumentException.
		if (ui.getPropertyOrDefault("type", name, getType()) != null)
			type  = Type.valueOf(ui.getPropertyOrDefault("type", name, getType()));
		else
			type = Type.horizontal;
	}

	public String getType()
	{
		return "ruler";
	}

	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	public void paint(GraphicContext g)
	{
		Color old = g.getColor();
		g.setColor(color);
		// A vertical line runs down the left edge for the zone height; a horizontal line runs
		// along the top edge for the zone width.
		switch (type)
		{
			case vertical:
				g.drawLine(fZone.x, fZone.y, fZone.x, fZone.y+fZone.height);
				break;
			case horizontal:
				g.drawLine(fZone.x, fZone.y, fZone.x+fZone.width, fZone.y);
				break;
		}
		g.setColor(old);
	}
}
