/*
 * Shows an on-screen keyboard for a control, or hides it.
 */
package com.ralretia.ui.controls;

public interface VirtualKeyboard {
	void showVirtualKeyboard(Control control);
	void hideVirtualKeyboard();
}
