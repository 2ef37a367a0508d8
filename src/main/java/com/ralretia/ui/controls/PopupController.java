/*
 * Declares a single no-argument close operation for implementers.
 */
package com.ralretia.ui.controls;

public interface PopupController {

	public void close();
}
