/*
 * Horizontal form of ScrollbarControl that passes every constructor argument to the superclass and
 * only reports its type as h-scrollbar.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * A control for a horizontal scrollbar.
 */
public class HorizontalScrollbarControl extends ScrollbarControl
{
	public HorizontalScrollbarControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	@Override
	public String getType()
	{
		return "h-scrollbar";
	}
}
