package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

/**
 * Fills part of its zone in proportion to value/max as progress callbacks arrive.
 */
public class ProgressBar extends Control implements ProgressInputStream.ProgressCallback
{
	private final Dimension fSize = new Dimension(); // Dimension of the bar (in pixels) 
	private Color fColor = Color.white;
	private Rectangle fInsets = new Rectangle();	// Used to reduce the size of the bounding box used to display the progression 
	private Rectangle fProgressZone;
	private Pixmap fBar;
	private final boolean fNaked, fVertical, fInverted;

	public ProgressBar(View father, String name, UIProperties ui, UIProperties others)
	{
		super(father, name, ui, others);

		if (ui.getPropertyOrDefault("color", name, "progress") != null)
			fColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color", name, "progress"));

		if (ui.getPropertyOrDefault("bar", name, "progress") != null)
			fBar = father.loadImage(ui.getPropertyOrDefault("bar", name, "progress"));

		if (ui.getPropertyOrDefault("insets", name, "progress") != null)
			fInsets = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("insets", name, "progress"));

		fNaked = ui.getBoolean("naked", name, "progress", false);
		fVertical = ui.getBoolean("vertical", name, "progress", false);
		fInverted = ui.getBoolean("inverted", name, "progress", false);
	}

	public String getType()
	{
		return "ProgressBar";
	}

	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	/**
	 * paint and update are synchronized so that fSize is never read while it is half-updated.
	 */
	public synchronized void paint(GraphicContext g)
	{
		Color color = g.getColor();

		g.setColor(fColor);
		if (!fNaked)
		{
			g.drawRect(fZone.x, fZone.y, fZone.width, fZone.height);
		}

		// setBounds must run before paint, because fProgressZone is only created there. When
		// inverted, the bar grows from the right edge, or from the bottom edge when vertical.
		int x = (fInverted && !fVertical)?(fProgressZone.x + fProgressZone.width - fSize.width):fProgressZone.x;
		int y = (fInverted && fVertical)?(fProgressZone.y + fProgressZone.height - fSize.height):fProgressZone.y;

		if (fBar == null) {
			g.fillRect(x, y, fSize.width, fSize.height);
		} else {
			g.drawTiledImage(fBar, x, y, fSize.width, fSize.height);
		}
		
		g.setColor(color);

		drawDebug(g);
	}

	/**
	 * max must be positive. For example, a zone 200 px wide with value 30 and max 120 gives a 50
	 * px bar. A value above max overfills the zone.
	 */
	public synchronized void update(int value, int max)
	{
		if (fVertical) {
			fSize.width = fProgressZone.width;
			fSize.height = (int) (fProgressZone.height * ((double)value/max)); 
		} else {
			fSize.width = (int) (fProgressZone.width * ((double)value/max)); 
			fSize.height = fProgressZone.height;	
		}
	}

	/**
	 * SetBounds on a progress bar. Note that the insets only reduce the area 
	 * used to display the progression, not the background of the bar.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		// We compute the full area used to display the progression (without modify the background one)
		fProgressZone = new Rectangle(fZone);

		// We update its size
		fProgressZone.x += fInsets.x;
		fProgressZone.y += fInsets.y;
		// The insets' x and y trim the left and top edges, and their width and height trim the
		// right and bottom edges. For example, 100 px with x=2 and width=3 leaves 95 px starting 2
		// px in.
		fProgressZone.width -= fInsets.x + fInsets.width;
		fProgressZone.height -= fInsets.y + fInsets.height;
	}

	/**
	 * Configure the bar on the fly
	 * @param image bar
	 */
	public void setBar(Pixmap image)
	{
		fBar = image;
	}
}
