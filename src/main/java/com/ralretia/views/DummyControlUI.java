/*
 * Supplies one shared ControlUI that paints nothing, installs and uninstalls nothing, never asks
 * to be brought up and reports no preferred size.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.util.UIProperties;

public class DummyControlUI
    implements ControlUI
{
    /**
     * A single instance suffices because the object keeps no state.
     */
    private final static DummyControlUI dummy = new DummyControlUI();
    public static ControlUI createControlUI() {
        return dummy;
    }

    
    public boolean shouldBringUp() {
        return false;
    }
    
    public Dimension getPreferredSize() {
        return null;
    }
    
    public void install(View v, UIProperties ui, Control owner)
    {   }

    public void paint(GraphicContext g, Control c)
    {    }
    
    public void uninstall(Control c)
    {   }

    
}
