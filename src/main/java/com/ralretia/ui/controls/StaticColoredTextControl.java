/*
 * A StaticTextControl whose text color can be changed after creation. The color is set in the
 * inherited text style, either alone or just before new text.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class StaticColoredTextControl extends StaticTextControl {
	public StaticColoredTextControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	/**
	 * The color is set before the inherited setText runs, so the new text uses it.
	 */
	public void setText(Color color, String text) {
		fTextStyle.setColor(color);
		setText(text);
	}
	
	public void setColor(Color color) {
		fTextStyle.setColor(color);
	}
}
