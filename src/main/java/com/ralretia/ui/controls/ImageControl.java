/*
 * Control that shows a Pixmap held by its ControlUI when that UI is a PixmapUI. Image, scale and
 * size queries are all delegated to that PixmapUI. Without one, the setters only log an error, and
 * the getters return null, a scale of 1.0 or the plain Control sizes. Changing the bounds makes
 * the UI recompute its image size.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A control to display a generic image.
 */
public class ImageControl extends Control
{
	private static Logger log = LoggerFactory.getLogger(ImageControl.class);

	public ImageControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	public void flushImage()
	{
		final PixmapUI ui = getPixmapUI();
		if (ui != null) ui.flushImage();
	}
	
	@Override
	public String getType()
	{
		// Falls back to BackgroundControl when no explicit type was configured.
		return isTypeSet() ? super.getType() : "BackgroundControl";
	}

	@Override
	public boolean trackMouseMovement()
	{
		// Returns false, as mousePressed does, so the image takes no part in mouse tracking.
		return false;
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		final PixmapUI ui = getPixmapUI();
		// Runs after super.setBounds so that computeImageSize sees the new zone.
		if (ui != null) ui.computeImageSize();
	}

	/**
	 * Returns null when no UI is installed or when it is another ControlUI type, and every caller
	 * below checks for that null.
	 */
	public PixmapUI getPixmapUI()
	{
		ControlUI controlUI = getControlUI(); 
		if (controlUI instanceof PixmapUI)
		{
			return (PixmapUI) controlUI;
		}
		return null;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension size = null;
		final PixmapUI ui = getPixmapUI();

		if (ui != null) size = ui.getMinimumSize();

		// A null answer from the PixmapUI also falls back to the Control size, not only a missing
		// UI.
		if (size == null) size = super.getMinimumSize();

		return size;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = null;
		final PixmapUI ui = getPixmapUI();

		if (ui != null) size = ui.getPreferredSize();

		if (size == null) size = super.getPreferredSize();

		return size;
	}

	public void setImage(Pixmap image)
	{
		final PixmapUI ui = getPixmapUI();
		if (ui != null)
		{
			ui.setImage(image);
		}
		else
		{
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}

	public Pixmap getImage()
	{
		final PixmapUI ui = getPixmapUI();
		if (ui != null)
		{
			return ui.getImage(this);
		}
		else
		{
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
		return null;
	}

	public double getScale()
	{
		final PixmapUI ui = getPixmapUI();
		if (ui != null)
		{
			return ui.getScale();
		}
		else
		{
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}

		// With no PixmapUI the image is treated as unscaled.
		return 1.0;
	}

	public void setScale(double newScale)
	{
		final PixmapUI ui = getPixmapUI();
		if (ui != null)
		{
			ui.setScale(newScale);
		}
		else
		{
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}
}
