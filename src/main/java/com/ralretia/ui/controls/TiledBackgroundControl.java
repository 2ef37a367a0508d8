/*
 * Fills its bounds by tiling one image, named by the name.tile property, and reports mouse presses
 * as not handled by returning false.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class TiledBackgroundControl extends Control
{
	private final Pixmap fTile;

	public TiledBackgroundControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);

		// The image is loaded once, through the parent view, when the control is built.
		fTile = father.loadImage(ui.getProperty(name + ".tile"));
	}

	public String getType()
	{
		return "tiled";
	}

	@Override
    public boolean mousePressed(MouseEvent e) {
        return false;
    }

	@Override
    public void paint(GraphicContext g) {
        g.drawTiledImage(fTile, fZone.x, fZone.y, fZone.width, fZone.height);
    }
}
