/*
 * Draws a button whose background is a per-state image stretched to fill the control's bounds,
 * with the label painted on top by the superclass. install loads one image per button state, fills
 * any state whose image did not load with the first one that did, and only then runs the
 * superclass install. paint picks the image for the button's real state, draws it through the
 * stretchable image delegate, then lets the superclass paint the text. The preferred size comes
 * from the first state's image.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class StretchableTextButtonUI extends TextTiledButtonControlUI {

    /**
     * Indexed by ButtonControl.State ordinal; after install, a slot is null only if no state image
     * loaded at all.
     */
    private Pixmap[] background;

    @Override
    public ControlUI installImageDelegate() {
        return new StretchablePixmapUI();
    }

    @Override
    public void install(View v, UIProperties ui, Control c) {
        // Load image for background
        background = new Pixmap[ButtonControl.State.values().length];
        for(int i = 0; i < ButtonControl.State.values().length; i++) {
            // The property name is the lowercased state name, looked up for this control's name
            // with "stretchablebutton" as the fallback group.
            String imageName = ui.getPropertyOrDefault(ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), "stretchablebutton");
            background[ButtonControl.State.values()[i].ordinal()] = v.loadImage(imageName);
        }

        // If one state is not defined, use the first one loaded
        Pixmap firstBackground = null;
        // Finds the lowest-ordinal state whose image loaded; that image fills the gaps below.
        for(int i = 0; i < ButtonControl.State.values().length; i++) {
            if (firstBackground == null && background[i] != null) {
                firstBackground = background[i];
                break;
            }
        }
        for(int i = 0; i < ButtonControl.State.values().length; i++) {
            background[i] = (background[i] == null)? firstBackground : background[i];
        }

        super.install(v, ui, c);
    }

    @Override
    public Dimension getPreferredSize() {
        // Uses the first state's image; if no image loaded, background[0] is null and this throws
        // NullPointerException.
        return new Dimension(background[0].getWidth(), background[0].getHeight());
    }

    public void paint(GraphicContext g, Control c) {
        if (!c.isVisible()) {
            return;
        }

        Rectangle zone = c.getBounds();

        ButtonControl b = (ButtonControl) c;
        // getRealState, not getState, selects the image, so the picture follows the state the
        // button reports as real.
        ButtonControl.State s = b.getRealState();

        ((StretchablePixmapUI)getImageDelegate()).drawImageAtPosition(g, this.background[s.ordinal()], zone.x, zone.y, zone.width, zone.height);

        // Paint the text
        super.paint(g, c);
    }

    public void uninstall(Control c) {
        getImageDelegate().uninstall(c);
    }

    public boolean shouldBringUp() {
        return getImageDelegate().shouldBringUp();
    }
}
