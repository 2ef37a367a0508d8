/*
 * A clickable button that keeps pressed and roll-over flags and reports fAction when activated.
 * Mouse presses register a ButtonMouseAction with the view, while keyboard use pairs buttonPress
 * with buttonUnpress. Roll-over changes are passed to a PixmapButtonUI when one is installed, and
 * fire MOUSE_ENTERED or MOUSE_EXITED to the action listeners.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class ButtonControl extends Control {

	public enum State {
		OFF, ON, ROLL, DISABLED;
	}
	
	public static final String MOUSE_ENTERED	= "mouse_entered";
	public static final String MOUSE_EXITED	= "mouse_exited";

	protected boolean fPressed;
	protected boolean fAlert;
	protected boolean fRollOvered;
	private final boolean fShouldBringUpOnRollOver;

	/**
	 * For alert and fast display of buttons
	 */
	protected Pixmap fBackground;

	public ButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		// getType() is virtual, so a subclass that overrides it has its "pressed" and
		// "bring_up_roll" defaults read under its own type.
		fPressed = ui.getBoolean("pressed", name, getType(), false);
		fShouldBringUpOnRollOver = ui.getBoolean("bring_up_roll", name, getType(), false);
	}

	public ButtonControl(View father, String name, UIProperties ui, UIProperties text, boolean alert) {
		this(father, name, ui, text);
		fAlert = alert;
	}

	@Override
	public boolean shouldBringUp() {
		return fShouldBringUpOnRollOver && getControlUI().shouldBringUp() && fStatus;
	}

	public String getType() {
		return "button";
	}

	/**
	 * Flashes the pressed look: it paints pressed, blocks the calling thread for 200 ms, then
	 * paints released. An interrupt only cuts the wait short.
	 */
	public void press() {
		fPressed = true;
		paintImmediately();
		try {
			Thread.sleep(200);
		}
		catch (InterruptedException ie) {
		}
		fPressed = false;
		paintImmediately();
	}

	public void buttonPress() {
		fPressed = true;
	}

	/**
	 * Ends a keyboard press begun by buttonPress. The action reaches the view only when fStatus is
	 * set, with the key event passed along.
	 */
	public void buttonUnpress(KeyEvent e) {
		fPressed = false;
		if (fStatus) {
			fView.actionPerformed(fOriginator, fAction, e);
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return fView.registerMouseAction(getParent(), new ButtonMouseAction(), e);
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		setRollOvered(true);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		setRollOvered(false);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Sets the flag directly, so unlike mouseEnter it sends no PixmapButtonUI update and fires
		// no MOUSE_ENTERED event.
		fRollOvered = true;
	}

	protected class ButtonMouseAction extends AbstractView.AbstractMouseAction {
		@Override
		public boolean begin(MouseEvent e, Point p) {
			if (fZone.contains(p)) {
				if (fStatus) {
					fPressed = true;
				}
				Log.logDebug("begin : " + getName() + " press:" + fPressed);
				return true;
			}

			return false;
		}

		@Override
		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			if (fStatus) {
				Log.logDebug("drag: " + e + " f " + cur);
				if (fZone.contains(first)) {
					if (!fZone.contains(cur)) {
						Log.logDebug("drag Pressed = false: " + cur);
						fPressed = false;
					}
					else {
						Log.logDebug("drag Pressed = true: " + cur);

						fPressed = true;
					}
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean end(MouseEvent e, Point p) {
			Log.logDebug("end: " + p);
			if (fZone.contains(p)) {
				if (fStatus) {
					fPressed = false;
				}
				Log.logDebug("end OK: " + p);
				return true;
			}

			return false;
		}

		@Override
		public void done(MouseEvent e) {
			if (fStatus) {
				Log.logDebug("done: " + e);
				fView.actionPerformed(fOriginator, fAction, e);
				fireActionListener(fAction);
			}
		}

		@Override
		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
			if (display == 1 && g != null && fView.isDoubleBuffer()) {
				paint(g.getGraphics());
			}
		}
	}

	public void setState(boolean onoff) {
		fPressed = onoff;
	}
	
	public boolean getState() {
		return fPressed;
	}
	
	public State getRealState() {
		// Disabled wins over everything else. Otherwise pressed beats roll-over, so a pressed
		// button under the pointer reports ON.
		return isEnabled() ? getState() ? State.ON : isRollOvered() ? State.ROLL : State.OFF : State.DISABLED;
	}
	
	public final boolean isRollOvered() {
		return fRollOvered;
	}

	@SuppressWarnings("deprecation")
	private final void setRollOvered(boolean rollOvered) {
		fRollOvered = rollOvered;
		if (getControlUI() != null && getControlUI() instanceof PixmapButtonUI) {
			PixmapButtonUI controlUI = (PixmapButtonUI) getControlUI();
			controlUI.setRollOvered(rollOvered);
		}
		
		if (rollOvered) {
			fireActionListener(MOUSE_ENTERED);
		} else {
			fireActionListener(MOUSE_EXITED);
		}
	}

	@Override
	public void release() {
		if (fBackground != null) fBackground.flush();
		super.release();
	}

	@Override
	public void paint(GraphicContext g) {
		if (fVisible) {
			// if double buffer, just print the same as the background...
			if (fView.isDoubleBuffer()) {
				if (fBackground == null) {
					if (!fAlert) {
						fBackground = fView.getBackBuffer(fZone);
					} else {
						fBackground = fView.getBackground(fZone);
					}
				} else {
					g.drawImage(fBackground, fZone.x, fZone.y);
				}
			}
			super.paint(g);
		}
	}
}
