/*
 * Builds timing targets that animate the "rotation" property of a control's UI and set the pivot
 * on that UI; both overloads need the UI to be a PixmapUI.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.gamelib.Point;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.PixmapUI;

import org.jdesktop.core.animation.timing.TimingTarget;

public final class RotateControl
{
	/**
	 * The target animates from the current rotation to the given value.
	 */
	public static TimingTarget create(Control control, double to, Point rotationCenter)
	{
		// The cast throws ClassCastException if the control's UI is not a PixmapUI, before any
		// target exists.
		TimingTarget target = PropertySetter.getTargetTo((PixmapUI) control.getControlUI(), "rotation", to);
		((PixmapUI) control.getControlUI()).setRotationCenter(rotationCenter);
		return target;
	}
	
	/**
	 * This overload animates between explicit start and end rotation values.
	 */
	public static TimingTarget create(Control control, double from, double to, Point rotationCenter)
	{
		// Here the UI is passed without a cast, but the cast on the next line still needs a
		// PixmapUI.
		TimingTarget target = PropertySetter.getTarget(control.getControlUI(), "rotation", from, to);
		((PixmapUI) control.getControlUI()).setRotationCenter(rotationCenter);
		return target;
	}
}
