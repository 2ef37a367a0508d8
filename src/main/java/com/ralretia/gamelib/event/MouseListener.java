/*
 * One listener covers button, crossing, motion and wheel callbacks, so an implementation must
 * provide all eight methods even if it uses few.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Receives every mouse event: buttons, crossing, motion and the wheel.
 */
public interface MouseListener extends EventListener {
	public void mouseClicked(MouseEvent e);
	public void mousePressed(MouseEvent e);
	public void mouseReleased(MouseEvent e);
	public void mouseEntered(MouseEvent e);
	public void mouseExited(MouseEvent e);
	public void mouseDragged(MouseEvent e);
	public void mouseMoved(MouseEvent e);
	/**
	 * The wheel callback takes the MouseWheelEvent subtype, which carries the scroll units.
	 */
	public void mouseWheelMoved(MouseWheelEvent e);
}
