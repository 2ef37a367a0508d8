package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * A Panel is a generic control. Its type comes from the "type" property and defaults to "panel".
 */
public class PanelControl extends Control
{
	private String type;
	private PanelHelper panel;

	public PanelControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		type = ui.getPropertyOrDefault("type", name, "panel");
		// Ensures getType never returns null.
		if (type == null) type = "panel";
		panel = new PanelHelper(father, ui, this);
	}

	@Override
	public String getType()
	{
		// The Control constructor asks before type is set, and "panel" defaults apply then.
		return type != null ? type : "panel";
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	@Override
	public void paint(GraphicContext g)
	{
		// Invisible panels paint nothing.
		if (!isVisible()) return;

		if (panel != null)
		{
			// Alpha is removed in finally, so it is reset even if the helper's painting throws.
			installAlpha(g);
			try
			{
				panel.paint(g, fZone);
			}
			finally
			{
				uninstallAlpha(g);
			}
		}
	}
}
