/*
 * Builds a text button out of two UIs: an image delegate from installImageDelegate draws the tiled
 * background, and a TextControlUI draws the label. paint draws the image first, then gives the
 * text delegate the color for the button's current state and draws the label over it.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class TextTiledButtonControlUI implements ControlUI
{
	private Color[]     fTextcolor;
	private TextControlUI fTextDelegate;
	private ControlUI     fImageDelegate;

	/**
	 * Subclasses can override this to supply another image UI; install calls it once.
	 */
	protected ControlUI installImageDelegate()
	{
		return new TiledButtonControlUI();
	}

	protected ControlUI getImageDelegate()
	{
		return fImageDelegate;
	}

	public void install(View v, UIProperties ui, Control c)
	{
		fImageDelegate = installImageDelegate();
		fImageDelegate.install(v, ui, c);

		fTextcolor = new Color[ButtonControl.State.values().length];
		for (int i = 0; i < ButtonControl.State.values().length; i++)
		{
			// Colors are read under the textbutton type whatever the control's own type; a state
			// with no color stays null, which setTextcolor logs as an error.
			fTextcolor[ButtonControl.State.values()[i].ordinal()] = GraphicUtilities.getColor(ui.getPropertyOrDefault("color." + ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), "textbutton"));
		}

		fTextDelegate = new TextControlUI();
		// The text delegate reads its color, back color and rect under the control's own type.
		fTextDelegate.install(v, ui, c);
	}

	public void paint(GraphicContext g, Control c)
	{
		if (!c.isVisible())
			return;

		fImageDelegate.paint(g, c);

		ButtonControl b = (ButtonControl) c;

		// Set before every paint because the state may differ from the last paint.
		fTextDelegate.setTextcolor(fTextcolor[b.getRealState().ordinal()]);

		fTextDelegate.paint(g, c);
	}

	public void uninstall(Control c)
	{
		fTextDelegate.uninstall(c);
		fImageDelegate.uninstall(c);
	}

	public boolean shouldBringUp()
	{
		return fImageDelegate.shouldBringUp();
	}

	public Dimension getPreferredSize()
	{
		return null;
	}
}
