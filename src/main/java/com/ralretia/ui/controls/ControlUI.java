/*
 * Pluggable renderer held by a Control, which calls paint after setting alpha and clip and calls
 * uninstall from release.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public interface ControlUI {
	
	public void install(View v, UIProperties ui, Control control);
	
	/**
	 * Read by Control.setControlUI only while the control has no preferred size; returning null
	 * leaves it unsized.
	 */
	public Dimension getPreferredSize();

	public void uninstall(Control control);

	public void paint(GraphicContext g, Control c);
	
	public boolean shouldBringUp();
}
