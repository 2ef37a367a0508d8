/*
 * Draws a scrollbar's thumb and track by handing their pixmaps to the GraphicUtilities
 * stretchable-image routines rather than drawing them at their own size. install must run before
 * either draw method, since it sets fCapSize from the cap_size property looked up by the control's
 * name and type. Both draw methods take their rectangle and pixmap from the ScrollbarControl, pass
 * fCapSize as both caps, and pass the view's scale ratio on every call.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class StrechableScrollbarControlUI extends ScrollbarControlUI
{
    /**
     * One value serves as both caps; if the looked-up cap_size is null or not a number,
     * Integer.parseInt throws NumberFormatException.
     */
    private int fCapSize;

    @Override
    public void install (View v,
                         UIProperties ui,
                         Control c)
    {
        super.install (v, ui, c);

        fCapSize = Integer.parseInt (ui.getPropertyOrDefault ("cap_size",
                                                              c.getName (),
                                                              c.getType ()));
    }

    @Override
    protected void drawThumb (GraphicContext g, ScrollbarControl c)
    {
        // A zero visible amount skips the thumb entirely; drawTrack has no such check.
        if (c.getVisibleAmount () == 0)
            return;

        Rectangle r = c.getActualThumbSize ();
        Pixmap thumb = c.getThumb ();

        float scaleRatio = c.getView ().getScaleRatio ();
        // VERTICAL stretches along the height and keeps the pixmap's width. Any other value
        // stretches along the width and keeps the pixmap's height.
        if (c.getOrientation () == ScrollbarControl.VERTICAL)
            GraphicUtilities.displayStrechableVerticalImage (g,
                                                             r.x,
                                                             r.y,
                                                             thumb.getWidth (),
                                                             r.height,
                                                             thumb,
                                                             fCapSize,
                                                             fCapSize,
                                                             scaleRatio);
        else
            GraphicUtilities.displayStrechableImage (g,
                                                     r.x,
                                                     r.y,
                                                     r.width,
                                                     thumb.getHeight (),
                                                     thumb,
                                                     fCapSize,
                                                     fCapSize,
                                                     scaleRatio);
    }

    @Override
    protected void drawTrack (GraphicContext g, ScrollbarControl c)
    {
        Rectangle r = c.getTrackRect ();
        Pixmap track = c.getTrack ();

        float scaleRatio = c.getView ().getScaleRatio ();
        // Same orientation rule as the thumb, applied to the track rectangle and pixmap, drawn
        // even when nothing is visible.
        if (c.getOrientation () == ScrollbarControl.VERTICAL)
            GraphicUtilities.displayStrechableVerticalImage (g,
                                                             r.x,
                                                             r.y,
                                                             track.getWidth (),
                                                             r.height,
                                                             track,
                                                             fCapSize,
                                                             fCapSize,
                                                             scaleRatio);
        else
            GraphicUtilities.displayStrechableImage (g,
                                                     r.x,
                                                     r.y,
                                                     r.width,
                                                     track.getHeight (),
                                                     track,
                                                     fCapSize,
                                                     fCapSize,
                                                     scaleRatio);
    }
}
