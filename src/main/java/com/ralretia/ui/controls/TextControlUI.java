/*
 * Paints a control's text inside a zone derived from its bounds, with an optional filled
 * background. install reads the color, backcolor and rect properties for the control's name and
 * type and configures the TextStyle from the same properties. paint offsets the bounds by that
 * zone, fills the background when a back color exists, and hands the text to the style, which
 * restores the graphic context's color and font when it finishes. setTextcolor lets a wrapping UI
 * change the text color between paints.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextControlUI implements ControlUI
{
	final private static Logger log = LoggerFactory.getLogger(TextControlUI.class);

	/**
	 * Size 12 and plain, with -1 for both alignments; init replaces these whenever the matching
	 * size, style, align or vertical_align properties exist.
	 */
	protected TextStyle fTextStyle   = new TextStyle(12, -1, -1, Font.PLAIN);
	private Color       fTextcolor;
	private Color       fBackColor;
	private Rectangle   fTextZone;

	public void uninstall(Control c)
	{
	}

	public void install(View v, UIProperties ui, Control c)
	{
		fTextStyle.init(v, ui, c.getName(), c.getType());

		// When getColor yields null, the text color falls back to white.
		fTextcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color", c.getName(), c.getType()));
		if (fTextcolor == null)
			fTextcolor = Color.white;

		// No default here: a null back color means paint fills no background.
		fBackColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("backcolor", c.getName(), c.getType()));

		// Without a "rect" property the text fills the control's bounds: no offset, no size.
		fTextZone = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("rect", c.getName(), c.getType()));
		if (fTextZone == null)
			fTextZone = new Rectangle();

	}

	public void paint(GraphicContext g, Control c)
	{
		if (!c.isVisible())
			return;

		TextControl t = (TextControl) c;

		String text = t.getText();
		if (text == null)
			return;

		// The zone origin is an offset from the control's bounds, and its size replaces the
		// bounds' size only when both are positive; bounds (10,20,100,30) with rect (5,2,0,0) draw
		// at (15,22) with size 100x30.
		Rectangle zone = c.getBounds();
		Rectangle drawZone = new Rectangle(zone);
		drawZone.translate(fTextZone.x, fTextZone.y);
		if (fTextZone.width > 0 && fTextZone.height > 0)
		{
			drawZone.width  = fTextZone.width;
			drawZone.height = fTextZone.height;
		}

		// Saved before the background fill, because fillRect needs the back color set on the
		// context and the caller's color must come back at the end.
		Color oldColor = g.getColor();

		if (fBackColor != null)
		{
			g.setColor(fBackColor);
			g.fillRect(drawZone.x, drawZone.y, drawZone.width, drawZone.height);
		}

		// preparePaint records the context's current color and font; fTextStyle.paint restores
		// them after drawing.
		fTextStyle.preparePaint(g, drawZone);

		// No line list is passed, so the text reaches the screen through the style's single-cell
		// path, which is used when an alignment is set.
		fTextStyle.paint(g, null, text, drawZone);

		g.setColor(oldColor);

	}

	public boolean shouldBringUp()
	{
		return false;
	}

	public void setTextZone(Rectangle textZone)
	{
		this.fTextZone = textZone;
	}

	public Rectangle getTextZone()
	{
		return fTextZone;
	}

	public void setTextcolor(Color textcolor)
	{
		// A null color is logged yet still stored, and the style then leaves the context's color
		// unchanged while painting.
		if (textcolor == null) log.error("Text color should never be null");
		this.fTextcolor = textcolor;
		fTextStyle.setColor(fTextcolor);
	}

	public Color getTextcolor()
	{
		return fTextcolor;
	}

	public Dimension getPreferredSize()
	{
		return null;
	}
}
