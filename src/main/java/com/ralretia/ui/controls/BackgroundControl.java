/*
 * Draws a single image loaded from the UI property "<name>.back". Optional "resize", "keep_ratio"
 * and "zoom" properties choose whether it is drawn at its own size, stretched to the zone, or
 * scaled to fit. setBounds works out the fitted size that paint uses when the ratio is kept, and
 * both sizes are divided by the zoom. The control takes no mouse presses.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class BackgroundControl extends Control
{
	protected Pixmap	fBackground;
	private boolean		fResize;
	private boolean		fKeepRatio;
	private int			fHeight;
	private int			fWidth;
	/**
	 * Defaults to 1, so sizes are unchanged unless "<name>.zoom" is set.
	 */
	private float		fZoom = 1;
	
	public BackgroundControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		fBackground = father.loadImage(ui.getProperty(name + ".back"));
		if (ui.getProperty(name + ".resize") != null)
			fResize = ui.getBoolean(name + ".resize");
		if (ui.getProperty(name + ".keep_ratio") != null)
		    fKeepRatio = ui.getBoolean(name+".keep_ratio");
		if (ui.getProperty(name + ".zoom")!= null)
		    fZoom = ui.getFloat(name+".zoom", 1.0f);
	}

	@Override
	public String getType()
	{
		return "BackgroundControl";
	}

	@Override
	public void paint(GraphicContext g)
	{
		installAlpha(g);
		if (fVisible)
		{
			if (fResize)
			{
				if (!fKeepRatio)
				{
					g.drawImage(fBackground, fZone.x, fZone.y, fZone.width, fZone.height);
				}
				else
				{
					// Uses the fitted size from setBounds, divided by zoom; for example a fitted
					// 100x50 at zoom 2 is drawn at 50x25.
					g.drawImage(fBackground, fZone.x, fZone.y, (int)(fWidth/fZoom), (int)(fHeight/fZoom));
				}
			}
			else
			{
				g.drawImage(fBackground, fZone.x, fZone.y);
			}
			drawDebug(g);
		}
		uninstallAlpha(g);
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		if (fBackground != null)
		{
			// Landscape images (ratio at least 1) are fitted to the zone width and portrait ones
			// to its height. For example, a 400x200 image in a zone 100 wide gives a scale of 4,
			// so it is drawn 100x50.
			double ratio = (double) fBackground.getWidth()/fBackground.getHeight(); 
			if (ratio < 1)
			{
				ratio = (double) fBackground.getHeight()/fZone.height;
				fHeight = fZone.height;
				fWidth = (int) (fBackground.getWidth()/ratio);
			}
			else
			{
				ratio = (double) fBackground.getWidth()/fZone.width; 
				fWidth = fZone.width;
				fHeight = (int) (fBackground.getHeight()/ratio);
			}
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}
	
	@Override
	public Dimension getMinimumSize()
	{
		// The minimum size is half the image in each direction, such as 200x100 for a 400x200
		// image.
		if (fBackground != null)
			return new Dimension(fBackground.getWidth() / 2, fBackground.getHeight() / 2);
		return super.getMinimumSize();
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// For example, a 400x200 image at zoom 2 asks for 200x100.
		if (fBackground != null)
			return new Dimension((int) (fBackground.getWidth() / fZoom), (int) (fBackground.getHeight() / fZoom));
		return super.getPreferredSize();
	}

	/**
	 * A new layout is requested because the preferred size depends on the image.
	 */
	public void setBackground(Pixmap logoPix)
	{
		fBackground = logoPix;
		fView.layout();
	}
}
