/*
 * Draws a pixmap control's image through GraphicUtilities.displayStrechableImage, using left and
 * right cap widths from the control's .left.cap and .right.cap properties, each 0 when absent.
 * When a cap is set while the control's resize attribute is on, install logs a warning naming the
 * control but still keeps the caps.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StretchablePixmapUI extends PixmapUI
{
    private static Logger log = LoggerFactory.getLogger (StretchablePixmapUI.class);
    private static final String RIGHT_CAP = ".right.cap";
    private static final String LEFT_CAP = ".left.cap";
    private int fLeftCap = 0;
    private int fRightCap = 0;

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

        // Only logs; neither cap nor the resize attribute is changed.
        if (strechableOn && getResize ())
        {
            log.warn ("StretchablePixmapUI cannot stretch when the control's attribute resize is ON. Please check the properties for control {}",
                      name);
        }
    }

    @Override
    public void drawImageAtPosition (GraphicContext g,
                                     Pixmap image,
                                     int x,
                                     int y,
                                     int width,
                                     int height)
    {
        // The caller's width is used but the height is the image's own, so only the horizontal
        // size follows the requested area.
        GraphicUtilities.displayStrechableImage (g,
                                                 x,
                                                 y,
                                                 width,
                                                 image.getHeight (),
                                                 image,
                                                 fLeftCap,
                                                 fRightCap,
                                                 getControl ().getView ().getScaleRatio ());
    }
}
