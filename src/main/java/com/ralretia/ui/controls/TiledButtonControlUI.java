/*
 * Draws a button from three images per state: a left cap, a right cap and a center piece tiled
 * between them. install loads left.<state>, right.<state> and center.<state> under the tiledbutton
 * type, then fills each missing image from another state at the same position. paint picks the set
 * for the button's current state and lays the three pieces across the bounds.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class TiledButtonControlUI implements ControlUI
{
	private Pixmap[] left;
	private Pixmap[] right;
	private Pixmap[] center;

	public void install(View v, UIProperties ui, Control c)
	{
		// Images
		left = new Pixmap[ButtonControl.State.values().length];
		right = new Pixmap[ButtonControl.State.values().length];
		center = new Pixmap[ButtonControl.State.values().length];
		// Covers the first four states, so the arrays must hold at least four entries.
		for (int i = 0; i < 4; i++)
		{
			left[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "left", ButtonControl.State.values()[i].name().toLowerCase(), c));
			right[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "right", ButtonControl.State.values()[i].name().toLowerCase(), c));
			center[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "center", ButtonControl.State.values()[i].name().toLowerCase(), c));
		}

		// Missing images fall back to the first one found for the same position
        Pixmap firstLeft = null;
        Pixmap firstRight = null;
        Pixmap firstCenter = null;
		for (int i = 0; i < 4; i++)
		{
	        if (firstLeft == null  && left[i]  != null) firstLeft = left[i];
	        if (firstRight == null  && right[i] != null) firstRight = right[i];
	        if (firstCenter == null && center[i] != null) firstCenter = center[i];
		}

		// If left is loaded only for states 1 and 3, states 0 and 2 get state 1's image; a
		// position with no image at all stays null.
		for (int i = 0; i < 4; i++)
		{
	        left[i]  = left[i]  == null ? firstLeft  : left[i];
	        right[i] = right[i] == null ? firstRight : right[i];
	        center[i] = center[i] == null ? firstCenter : center[i];
		}
	}

	public void paint(GraphicContext g, Control c)
	{
		if (!c.isVisible())
			return;

		Rectangle zone = c.getBounds();

		ButtonControl b = (ButtonControl) c;

		ButtonControl.State s = b.getRealState();

		Pixmap leftP = left[s.ordinal()];
		Pixmap centerP = center[s.ordinal()];
		Pixmap rightP = right[s.ordinal()];
		g.drawImage(leftP, zone.x, zone.y);
		// The center width is the bounds minus both caps, e.g. 200 with caps of 10 and 12 tiles
		// 178 pixels; its height comes from the center image, and the widths read here need all
		// three images present.
		g.drawTiledImage(centerP, zone.x + leftP.getWidth(), zone.y, zone.width - leftP.getWidth() - rightP.getWidth(), centerP.getHeight());
		g.drawImage(rightP, zone.x + zone.width - rightP.getWidth(), zone.y);
	}

	public boolean shouldBringUp()
	{
		return false;
	}

	public void uninstall(Control c)
	{
	}

    /**
     * Reads position.state under the control's name, with tiledbutton as the default type, e.g.
     * left.<state>.
     */
    private String getImageName(UIProperties ui, String position, String state, Control c) {
		return ui.getPropertyOrDefault(position + "." + state, c.getName(), "tiledbutton");
    }

	public Dimension getPreferredSize() {
		return null;
	}
}
