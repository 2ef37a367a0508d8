/*
 * A TooltipController that turns tooltips off: useNewTooltips reports false, createTooltip returns
 * null, and every other callback does nothing, so a view can run without tooltip handling.
 */
package com.ralretia.views;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.controls.Control;

public class NoTooltipsController implements TooltipController {

    public boolean useNewTooltips() { return false; }

    public void init(View v) { }

    public void shutdown() { }

    public void showTooltip() { }

    public void hideTooltip() { }

    public Control createTooltip(Control c) { return null; }

    public void mouseMoved(MouseEvent event) { }

    public void mousePressed(MouseEvent event) { }

    public void enableTooltips() { }

    public void useTooltips() { }
}
