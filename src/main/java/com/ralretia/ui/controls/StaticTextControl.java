/*
 * Draws a read-only block of text, word-wrapped to the control's width, through a TextStyle set up
 * from UI properties. The constructor takes the text from the key named by the control's text
 * property or, failing that, from the control's own name, and reads a maxlines limit. The setters
 * raise fTextChanged only when the text differs; paint wraps again lazily on that flag, trims to
 * fMaxLines and hands the lines to the style, restoring clip and alpha afterwards. Mouse presses
 * and mouse movement are not handled.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class StaticTextControl extends Control implements TextControl
{
    protected Pixmap fBackground;
    protected DOWList fLines;
    protected String fText;
    /**
     * Starts true so the first paint wraps the text.
     */
    protected boolean fTextChanged = true;
    protected TextStyle fTextStyle = new TextStyle (12,
                                                    -1,
                                                    -1,
                                                    Font.PLAIN);

	private int fMaxLines = Integer.MAX_VALUE;

    public StaticTextControl (View father,
                              String strNameParam,
                              UIProperties ui,
                              UIProperties text)
    {
        super (father, strNameParam, ui, text);

        if (ui.getProperty (strNameParam + ".text") != null)
            fText = text.getProperty (ui.getProperty (strNameParam + ".text"));
        else
            fText = text.getProperty (strNameParam);

        fTextStyle.init (father, ui, strNameParam, getType ());
		fMaxLines = ui.getInt ("maxlines", strNameParam, getType (), Integer.MAX_VALUE);
    }

    /**
     * Marks the text for re-wrapping only when it actually differs, so repeated identical calls
     * keep the cached lines. A key without an entry clears the text, as setText (null) does.
     */
    public void setText (String textprop, UIProperties text)
    {
        String newText = text.getProperty (textprop, "");
        if (!newText.equals (fText))
        {
            fText = newText;
            fTextChanged = true;
        }
    }

    public void setText (String dyntext)
    {
        if (dyntext == null)
            dyntext = "";
        if (!dyntext.equals (fText))
        {
            fText = dyntext;
            fTextChanged = true;
        }
    }

    @Override
    public String getType ()
    {
        return isTypeSet () ? super.getType () : "text";
    }

    @Override
    public void paint (GraphicContext g)
    {
        if (!fVisible || fText == null)
            return;

        installAlpha (g);
        setClip (g);
		try
		{
			fTextStyle.preparePaint(g, fZone);

			// Wrapping happens only when getCentered returns -1; otherwise fLines, possibly still
			// null, goes to the style unchanged.
			if (fTextStyle.getCentered() == -1)
			{
				if (fLines == null || fTextChanged)
				{
					fLines = GraphicUtilities.wordwrap(fText,
							fZone.width,
							g.getFontMetrics(),
							false);

					fTextChanged = false;
					// Extra lines are removed from the end, so only the first fMaxLines lines
					// show.
					while (fLines.size() > fMaxLines)
						fLines.removeLast();
				}
			}

            fTextStyle.paint(g, fLines, fText, fZone);
		}
		finally
		{
			resetClip(g);
			uninstallAlpha(g);
		}
		drawDebug (g);
    }

    @Override
    public boolean mousePressed (MouseEvent e)
    {
        return false;
    }

    public String getText ()
    {
        return fText;
    }

    public TextStyle getTextStyle ()
    {
        return fTextStyle;
    }

	@Override
	public boolean trackMouseMovement()
	{
		return false;
	}
}
