/*
 * Draws a pixmap button and then its label over it, taking the label color from the button's
 * current state. install lets the parent load the images, reads one color per state, works out the
 * text zone, and configures the TextStyle. paint draws the parent's image, scales the zone by the
 * view's scale ratio, and wraps the text into lines unless an alignment is set.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class TextPixmapButtonControlUI extends PixmapButtonUI
{
	protected TextStyle fTextStyle = new TextStyle(12, -1, -1, Font.PLAIN); 
	private Color[] fTextcolor;
	private Rectangle fTextZone;

	@Override
	public void install(View v, UIProperties ui, Control c)
	{
		super.install(v, ui, c);
		// One slot per button state indexed by ordinal, read from color.<state> with the state
		// name in lower case; a state with no color gets white.
		fTextcolor = new Color[ButtonControl.State.values().length];

		for (int i = 0; i < ButtonControl.State.values().length; i++)
		{
			fTextcolor[ButtonControl.State.values()[i].ordinal()] = GraphicUtilities.getColor(ui.getPropertyOrDefault("color." + ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), c.getType()));
			if (fTextcolor[ButtonControl.State.values()[i].ordinal()] == null) fTextcolor[ButtonControl.State.values()[i].ordinal()] = Color.white;
		}

		String textArea = ui.getPropertyOrDefault("rect", c.getName(), c.getType());

		if (textArea != null)
		{
			// "RIGHT" puts the text beside the button image and left-aligns it: a 120-wide button
			// with a 32-pixel image leaves an 88-wide zone, offset by 32.
			if (textArea.equalsIgnoreCase("RIGHT"))
			{
				Pixmap image = getImage(c);
				// Needs the image loaded by super.install, so the parent must be installed first.
				fTextZone = new Rectangle(image.getWidth(), 0, c.getBounds().width - image.getWidth(), c.getBounds().height);
				fTextStyle.setCentered(0);
			}
			else
			{
				fTextZone = GraphicUtilities.getRectangle(textArea);
			}
		}

		// Without a "rect" property the text fills the control's bounds: no offset, no size.
		if (fTextZone == null) fTextZone = new Rectangle();

		// init runs after the RIGHT branch, so an align property overrides the left alignment set
		// there.
		fTextStyle.init(v, ui, c.getName(), c.getType());
	}

	@Override
	public void paint(GraphicContext g, Control c)
	{
		if (!c.isVisible())
			return;

		super.paint(g, c);

		ButtonControl b = (ButtonControl) c;

		// Set on each paint because the state can change between paints; this replaces the color
		// that init stored.
		fTextStyle.setColor(fTextcolor[b.getRealState().ordinal()]);

		Rectangle zone = c.getBounds();
		Rectangle drawZone = new Rectangle(zone);
		// Rect offsets and size are in unscaled units: with ratio 1.5, a rect (32,0,88,40) becomes
		// an offset of 48 and a size of 132x60.
		float scaleRatio = c.getView().getScaleRatio();
		drawZone.translate((int)(fTextZone.x*scaleRatio), (int)(fTextZone.y*scaleRatio));
		if (fTextZone.width > 0 && fTextZone.height > 0)
		{
			drawZone.width  = (int)(fTextZone.width*scaleRatio);
			drawZone.height = (int)(fTextZone.height*scaleRatio);
		}

		TextControl t = (TextControl) c;

		String text = t.getText();

		if (c.isVisible() && text != null)
		{
			// Comes before wrapping so that getFontMetrics below measures with this style's font,
			// not the caller's.
			fTextStyle.preparePaint(g, drawZone);

			DOWList lines;
			// Only unaligned text is wrapped, and against the full control width, not the draw
			// zone; aligned text goes as one line that the style places in the zone.
			if (fTextStyle.getCentered() == -1)
				lines = GraphicUtilities.wordwrap(text, zone.width, g.getFontMetrics(), false);
			else
			{
				lines = new DOWList();
				lines.add(text);
			}

			fTextStyle.paint(g, lines, text, drawZone);

			c.drawDebug(g, drawZone, Color.BLUE);
		}
	}
}
