/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;

/**
 * Places a view's controls from their rules (see AbstractRelativeLayout). Controls are known by
 * name; their preferred size gives a missing width or height.
 */
public class RelativeLayout extends AbstractRelativeLayout<Control> {

	/**
	 * @param topLeftOffset offset of the layout area, in nominal units
	 * @param layoutSize size of the layout area "_container", in nominal units
	 */
	public void layout(Point topLeftOffset, Dimension layoutSize) {
		layout(topLeftOffset.x, topLeftOffset.y, layoutSize.width, layoutSize.height);
	}

	@Override
	java.awt.Rectangle getBounds(Control control) {
		Rectangle bounds = control.getBounds();
		return new java.awt.Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	@Override
	java.awt.Dimension getPreferredSize(Control control) {
		Dimension size = control.getPreferredSize();
		return size != null ? new java.awt.Dimension(size.width, size.height) : null;
	}

	@Override
	void setBounds(Control control, int x, int y, int width, int height) {
		control.setBounds(x, y, width, height);
	}
}
