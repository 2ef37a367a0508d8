/*
 * A state button that also carries a label, looked up in the text properties when the button is
 * built and replaceable afterwards with setText(String).
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class TextStateButtonControl extends StateButtonControl implements TextControl
{
	private String           fText;

	public TextStateButtonControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);

		// A name.text entry in ui gives the key to read from text; without one, the control name
		// itself is the key.
		if (ui.getProperty(name + ".text") != null)
			fText = text.getProperty(ui.getProperty(name + ".text"));
		else
			fText = text.getProperty(name);
	}

	public String getType()
	{
		return "textstatebutton";
	}

	public String getText()
	{
		return fText;
	}

	public void setText(String textprop, UIProperties text)
	{
	}

	public void setText(String dyntext)
	{
		fText = dyntext;
	}
}
