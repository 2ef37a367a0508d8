/*
 * Draws an integer as a row of digit images, with an optional plus sign image before or after it.
 * The constructor loads the digit images and a plus image by formatting the pattern in the numbers
 * property. setText parses text such as +12 or 12+ into the number and the plus flags, and it
 * shifts the horizontal offset. paint centers the digits in the zone through GraphicUtilities and
 * places the plus beside them.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageNumberTextControl extends Control implements TextControl
{
	public static final Logger							log			= LoggerFactory.getLogger(ImageNumberTextControl.class);

	/**
	 * There are eleven slots, but the constructor fills only indices 0 to 9.
	 */
	private final Pixmap[]								numbers		 = new Pixmap[11];
	private final Pixmap plus;
	private String										text		 = "";
	private int number;
	private boolean prePlus;
	private boolean postPlus;
	private Rectangle off = new Rectangle(2, 0, 0, 0);
	private Rectangle defaultOffset;

	public ImageNumberTextControl(View parent, String name, UIProperties ui, UIProperties text)
	{
		super(parent, name, ui, text);
		// Copy of the starting offset, reused whenever the text has no plus sign.
		defaultOffset = new Rectangle(off);
		for (int i = 0; i < 10; i++)
		{
			numbers[i] = parent.loadImage(String.format(ui.getPropertyOrDefault("numbers", name, "number"), Integer.toString(i)));
			if (numbers[i] == null)
			{
				log.error("Unable to load number image: {}", String.format(ui.getPropertyOrDefault("numbers", name, "number"), Integer.toString(i)));
			}
		}
		plus = parent.loadImage(String.format(ui.getPropertyOrDefault("numbers", name, "number"), "-plus"));
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	@Override
	public void paint(GraphicContext g)
	{
		installAlpha(g);
		setClip(g);
		try
		{
			int x = GraphicUtilities.displayCenteredNumber(g, number, fZone, off, numbers, fView.getScaleRatio());
			if (prePlus && plus != null)
			{
				// The plus is drawn one scaled plus width to the left of the x that
				// displayCenteredNumber returns.
				g.drawImage(plus, x - plus.getWidth() * fView.getScaleRatio(), fZone.y);
			}
			if (postPlus && plus != null)
			{
				// Mirrors x around the zone center shifted by off.x, then subtracts half the
				// scaled plus width. For example, a center of 100 and x of 80 give 120, and a
				// 10-pixel plus moves that to 115.
				g.drawImage(plus, (fZone.x + fZone.width /2 + off.x) + ((fZone.x + fZone.width / 2 + off.x) - x) - (int)(plus.getWidth() * fView.getScaleRatio()) / 2,
						fZone.y);
			}
		}
		finally
		{
			resetClip(g);
			uninstallAlpha(g);
		}
		drawDebug(g);
	}

	@Override
	public void setText(String textprop, UIProperties text)
	{
	}

	@Override
	public void setText(String dyntext)
	{
		if(text.equals(dyntext))
		{
			return;
		}
		text = dyntext;
		String t = text.trim();
		prePlus = t.startsWith("+");
		postPlus = t.endsWith("+");
		
		if((postPlus || prePlus) && plus != null)
		{
			// Shifts by half the scaled plus width, to the left for a trailing plus and to the
			// right for a leading one. With both signs present, the trailing one decides. For
			// example, a 10-pixel plus at ratio 1 gives off.x of 2-5=-3 or 2+5=7.
			off = new Rectangle(2 + (postPlus ? -1 : 1) * (int)(plus.getWidth() * fView.getScaleRatio()) / 2, 0, 0, 0);
		}
		else
		{
			off = defaultOffset;
		}
		try
		{
			// If parsing fails, the previous number stays displayed, while the plus flags and the
			// offset have already been updated.
			number = Integer.parseInt(t.replace("+", ""));
		}
		catch (Exception e)
		{
		}
	}

	public String getText()
	{
		return text;
	}
}
