/*
 * Static helpers that build timing targets driving a control's "alpha" property to fully
 * transparent (0) or fully opaque (1).
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.Control;

import org.jdesktop.core.animation.timing.TimingTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fade
{	
	private static final Logger	log	= LoggerFactory.getLogger(Fade.class);

	/**
	 * The target animates from the control's current alpha to 0.
	 */
	public static TimingTarget fadeOut(Control control)
	{
		return PropertySetter.getTargetTo(control, "alpha", 0f);
	}

	/**
	 * The target animates from the control's current alpha to 1.
	 */
	public static TimingTarget fadeIn(Control control)
	{		
		return PropertySetter.getTargetTo(control, "alpha", 1f);
	}
}
