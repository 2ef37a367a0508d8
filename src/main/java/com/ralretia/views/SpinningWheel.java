/*
 * Shows or hides a spinning-wheel indicator on a view, optionally at a point after a delay.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Point;

public interface SpinningWheel {
	String SPINNING_WHEEL = "spinning_wheel";

	void hideSpinningWheel(View v);

	void showSpinningWheel(View v);

	void showSpinningWheelOnPoint(View v, Point p, int delay);

}
