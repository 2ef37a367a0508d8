/*
 * Paints a button's pixmap stretched over its whole zone through
 * GraphicUtilities.displayStrechableImage, with left and right cap widths read at install time.
 * Both caps default to 0 and change only when the control's name followed by .left.cap or
 * .right.cap is present in the properties.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class StretchableButtonUI extends PixmapButtonUI
{
    private static final String RIGHT_CAP = ".right.cap";
    private static final String LEFT_CAP = ".left.cap";
    private int fLeftCap = 0;
    private int fRightCap = 0;

    @Override
    public void paint (GraphicContext g,
                       Rectangle zone,
                       Pixmap img)
    {
        // Width and height both come from the zone, and the scale ratio is read from the control's
        // view on every paint.
        GraphicUtilities.displayStrechableImage (g,
                                                 zone.x,
                                                 zone.y,
                                                 zone.width,
                                                 zone.height,
                                                 img,
                                                 fLeftCap,
                                                 fRightCap,
                                                 getControl ().getView ().getScaleRatio ());
    }

    @Override
    public void install (View v,
                         UIProperties ui,
                         Control c)
    {
        super.install (v, ui, c);

        String name = c.getName ();

        boolean strechableOn = false;

        if (ui.getProperty (name + LEFT_CAP) != null)
        {
            fLeftCap = ui.getInt (name + LEFT_CAP, 0);
            strechableOn = true;
        }
        if (ui.getProperty (name + RIGHT_CAP) != null)
        {
            fRightCap = ui.getInt (name + RIGHT_CAP, 0);
            strechableOn = true;
        }
    }
}
