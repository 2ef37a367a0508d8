package com.ralretia.views;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.controls.Control;

/**
 * 
 * A class implementing this interface manages the tooltip display for a given view
 *
 */
public interface TooltipController {
	
	/**
	 * NoTooltipsController returns false here and makes every other method do nothing.
	 */
	boolean useNewTooltips();

    void		init(View v);

    void		showTooltip();

    void		shutdown();

    void		hideTooltip();

    Control createTooltip(Control c);

    void mouseMoved(MouseEvent event);

	void mousePressed(MouseEvent event);

	void enableTooltips();

	void useTooltips();
}
