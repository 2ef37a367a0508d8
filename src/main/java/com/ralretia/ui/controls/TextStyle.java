/*
 * Holds font, color, alignment and optional shadow settings for drawing text, and draws it either
 * as one aligned cell or as a list of lines. Settings start from the constructor and are then
 * overridden from control properties by init; each change of base font, style or size derives the
 * working font again. Drawing is a two-step protocol: preparePaint saves the context's color and
 * font and applies this style's, then paint draws shadow and text and restores the saved values,
 * so each paint must follow a preparePaint on the same context.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.StringTokenizer;

public class TextStyle
{
	private Font<?>                  fFont;
	private Font<?>                  fDerivedFont;
	private Color                    fColor;
	private int                      fSize           = -1;
	private int                      fCentered;
	private int                      fVerticalCentered;
	private int                      fStyle;
	/**
	 * Parallel to fBaseStyle: the name at index i maps to the flag at the same index.
	 */
	private final static int   fBaseStyleAWT[] = { Font.PLAIN, Font.BOLD,
			Font.ITALIC };
	private static final String fBaseStyle[]   = { "plain", "bold", "italic" };
	/**
	 * Filled by preparePaint and read back by the reset steps, so a style instance carries state
	 * between those two calls.
	 */
	private Font<?>                  fOldfont;
	private Color                    fOldColor;
	private boolean                  fHasShadow      = false;
	/**
	 * Built in init only when a shadow property exists; it copies this style's alignment, style
	 * and font at a scaled size.
	 */
	private TextStyle                fShadowStyle;
	private Dimension                fShadowOffset   = null;
	private float                    fShadowScale    = 1.f;
	private int                      fShadowSize     = 1;

	/**
	 * Both alignments use 0 for left or top, 1 for center, 2 for right or bottom, and -1 for none.
	 */
	public TextStyle(int size, int centered, int verticalCentered, int style)
	{
		fSize = size;
		fCentered = centered;
		fVerticalCentered = verticalCentered;
		fStyle = style;
	}

	/**
	 * Initialize the text style from information found in Control properties Can be in the following form (name is
	 * replaced by the appropriate name like 'toto' where
	 * toto.style=plain+italic toto.size=24 toto.font=2
	 * 
	 * @param name
	 * @param ui - UIProperties to parse
	 */
	public TextStyle(View view, String name, UIProperties ui, String type)
	{
		init(view, ui, name, type);
	}

	public void init(View view, UIProperties ui, String name, String type)
	{
		if (ui.getPropertyOrDefault("color", name, type) != null)
		{
			setColor(GraphicUtilities.getColor(ui.getPropertyOrDefault("color", name, type)));
		}
		else
		{
			setColor(Color.white);
		}

		if (ui.getPropertyOrDefault("size", name, type) != null)
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric size.
			setSize(Integer.parseInt(ui.getPropertyOrDefault("size", name, type)));
		}
		if (ui.getPropertyOrDefault("style", name, type) != null)
		{
			String str = ui.getPropertyOrDefault("style", name, type);
			// Names joined by + are OR-ed into one flag set, e.g. bold+italic gives Font.BOLD |
			// Font.ITALIC; unknown names add nothing, so an all-unknown value sets style 0.
			StringTokenizer tokenizer = new StringTokenizer(str, "+");
			final int nbWords = tokenizer.countTokens();
			int style = 0;

			for (int j = 0; j < nbWords; j++)
			{
				final String styleName = tokenizer.nextToken();
				for (int i = 0; i < fBaseStyle.length; i++)
				{
					if (fBaseStyle[i].equalsIgnoreCase(styleName))
					{
						style |= fBaseStyleAWT[i];
						break;
					}
				}
			}

			setStyle(style);
		}
		if (ui.getPropertyOrDefault("align", name, type) != null)
		{
			String ori = ui.getPropertyOrDefault("align", name, type);
			// Values other than these three leave the earlier alignment unchanged.
			if (ori.equalsIgnoreCase("LEFT"))
			{
				setCentered(0);
			}
			else if (ori.equalsIgnoreCase("RIGHT"))
			{
				setCentered(2);
			}
			else if (ori.equalsIgnoreCase("CENTER"))
			{
				setCentered(1);
			}
		}
		if (ui.getPropertyOrDefault("vertical_align", name, type) != null)
		{
			String ori = ui.getPropertyOrDefault("vertical_align", name, type);
			if (ori.equalsIgnoreCase("TOP"))
			{
				setVerticalCentered(0);
			}
			else if (ori.equalsIgnoreCase("CENTER"))
			{
				setVerticalCentered(1);
			}
			else if (ori.equalsIgnoreCase("BOTTOM"))
			{
				setVerticalCentered(2);
			}
		}
		final String fontName = ui.getPropertyOrDefault("font", name, type);
		if (fontName != null)
		{
			Font<?> font = view.getFont(fontName);
			setFont(font);
		}

		String scale = ui.getPropertyOrDefault("shadow.scale", name, type);
		String shadowSize = ui.getPropertyOrDefault("shadow.size", name, type);
		String offset = ui.getPropertyOrDefault("shadow.offset", name, type);
		String color = ui.getPropertyOrDefault("shadow.color", name, type);
		// Any one of the four shadow keys turns the shadow on; a missing offset becomes an empty
		// Dimension, and size and scale default to 1.
		fHasShadow = scale != null || shadowSize != null || offset != null || color != null;
		if (fHasShadow)
		{
			fShadowOffset = GraphicUtilities.getDimension(offset);
			if (fShadowOffset == null) fShadowOffset = new Dimension();
			fShadowSize = ui.getInt("shadow.size", name, type, 1);
			fShadowScale = ui.getFloat("shadow.scale", name, type, 1.f);

			// The shadow size scales this style's size, e.g. 20 with scale 1.5 gives 30; this step
			// comes after font, style and alignment are read, since the shadow copies them.
			int size = (int)(getSize() * fShadowScale);
			fShadowStyle = new TextStyle(size, getCentered(), getVerticalCentered(), getStyle());
			fShadowStyle.setFont(getFont());
			Color c = GraphicUtilities.getColor(color);
			fShadowStyle.setColor(c != null ? c : new Color(0, 0, 0, 128));
		}
	}

	/**
	 * Save the current color and font of the graphic context and apply this style's ones
	 * 
	 * @param g Graphic context to prepare
	 * @param zone Rectangle coordinates where the text will be displayed
	 */
	public void preparePaint(GraphicContext g, Rectangle zone)
	{
		// Saved before applying so the reset can restore them; a second preparePaint before paint
		// would replace the saved values.
		fOldColor = g.getColor();
		setColor(g);

		fOldfont = g.getFont();

		setFont(g);
	}

	protected void setFont(GraphicContext g)
	{
		// With no font of its own, the style adopts the saved context font, so getFont afterwards
		// returns that font derived with this style and size.
		if (getFont() == null) setFont(fOldfont);
		g.setFont(getFont());
	}

	protected void setColor(GraphicContext g)
	{
		if (getColor() != null) g.setColor(getColor());
	}

	public void paint(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
		// Shadow first so the main text lands on top of it.
		paintShadow(g, lines, text, zone);
		paintText(g, lines, text, zone);
		resetFont(g);
		resetColor(g);
	}

	protected void resetColor(GraphicContext g)
	{
		if (getColor() != null) g.setColor(fOldColor);
	}

	protected void resetFont(GraphicContext g)
	{
		// Restores only when this style could have changed the font, then clears the saved font.
		if (getFont() != null || getStyle() != Font.PLAIN || getSize() != -1)
		{
			g.setFont(fOldfont);
			fOldfont = null;
		}
	}

	protected void paintText(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
		// Applied again because the shadow style's preparePaint, run just before, left its own
		// color and font on the context.
		setColor(g);
		setFont(g);

		FontMetrics fm = g.getFontMetrics();

		// Any alignment draws the text as one cell and ignores lines; lines are used only with -1,
		// each drawn one pixel in from the left edge.
		if (getCentered() != -1)
		{
			GraphicUtilities.drawCellText(g, zone, text, null, getCentered());
		}
		else
		{
			if (lines == null)
				return; // We can return safely since we are done with text area anyway.
			// First baseline for the block, e.g. area height 100, 3 lines of height 12, leading
			// plus ascent 10, centered: (100-36)/2+10 = 42.
			int y = zone.y + getVerticalAlignmentOffset(g, zone.getHeight(), lines.size() * fm.getHeight());

			// Lines advance one pixel more than the font height, so the drawn block runs slightly
			// taller than the lines*height used above.
			int inc = fm.getHeight() + 1;

			DOWIterator e = lines.iterator();
			while (e.hasNext())
			{
				String s = (String)e.next();
				g.drawString(s, zone.x + 1, y);
				y += inc;
			}
		}
	}

	protected void paintShadow(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
		if (fHasShadow)
		{
			paintUpperBitOfShadow(g, lines, text, zone);
			paintLowerBitOfShadow(g, lines, text, zone);
			paintLeftBitOfShadow(g, lines, text, zone);
			paintRightBitOfShadow(g, lines, text, zone);
		}
	}

	private void paintUpperBitOfShadow(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
	}

	private void paintLowerBitOfShadow(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
	}

	private void paintLeftBitOfShadow(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
	}

	private void paintRightBitOfShadow(GraphicContext g, DOWList lines, String text, Rectangle zone)
	{
		// Shifts the shadow down and right by fShadowSize before the configured offset is added.
		paintShadow(g, lines, text, zone, fShadowSize, fShadowSize);
	}

	private void paintShadow(GraphicContext g, DOWList lines, String text, Rectangle zone, int horizontalOffset,
	                         int verticalOffset)
	{
		Rectangle shadowZone = new Rectangle(zone);
		shadowZone.translate(horizontalOffset, verticalOffset);
		shadowZone.translate(fShadowOffset.width, fShadowOffset.height);
		// The shadow style saves and applies its own values, so this style's saved color and font
		// still hold the caller's.
		fShadowStyle.preparePaint(g, shadowZone);
		fShadowStyle.paintText(g, lines, text, shadowZone);
	}

	public Font<?> getFont()
	{
		return fDerivedFont;
	}

	public void setFont(Font<?> font)
	{
		fFont = font;
		updateFont();
	}

	public void updateFont()
	{
		// Null when there is no base font; every change to style or size derives the font again.
		// Size -1 (none given) keeps the base font's size.
		fDerivedFont = fFont != null ? (getSize() != -1 ? fFont.deriveFont(getStyle(), getSize()) : fFont.deriveFont(getStyle())) : null;
	}

	public Color getColor()
	{
		return fColor;
	}

	public void setColor(Color color)
	{
		fColor = color;
	}

	public int getSize()
	{
		return fSize;
	}

	public void setSize(int size)
	{
		fSize = size;
		updateFont();
	}

	public int getCentered()
	{
		return fCentered;
	}

	public void setCentered(int centered)
	{
		fCentered = centered;
	}

	public int getVerticalCentered()
	{
		return fVerticalCentered;
	}

	public void setVerticalCentered(int verticalCentered)
	{
		fVerticalCentered = verticalCentered;
	}

	public int getStyle()
	{
		return fStyle;
	}

	public void setStyle(int style)
	{
		fStyle = style;
		updateFont();
	}

	public int getHorizontalAlignmentOffset(int areaWidth, int lineWidth)
	{
		int x = 0;

		int align = getCentered();
		switch (align)
		{
		case 0:
			x = 0;
			break;
		case 1:
			x = 0 + (areaWidth - lineWidth) / 2;
			break;
		case 2:
			x = 0 + areaWidth - lineWidth;
			break;
		}
		return x;
	}

	/**
	 * First baseline: leading plus ascent, moved down by half or all of the free height for center
	 * or bottom; top and -1 keep the baseline alone.
	 */
	public int getVerticalAlignmentOffset(GraphicContext g, int areaHeight, int linesTotalHeight)
	{
		FontMetrics fm = g.getFontMetrics();
		int baseLine = fm.getLeading() + fm.getAscent();
		int y = 0 + baseLine;

		int vertical_align = getVerticalCentered();
		switch (vertical_align)
		{
		case 0:
			y = 0 + baseLine;
			break;
		case 1:
			y = 0 + (areaHeight - linesTotalHeight) / 2 + baseLine;
			break;
		case 2:
			y = 0 + (areaHeight - linesTotalHeight) + baseLine;
			break;
		}

		return y;
	}
}
