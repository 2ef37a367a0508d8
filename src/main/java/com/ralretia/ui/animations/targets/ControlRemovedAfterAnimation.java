/*
 * Removes one control from its view once an animation ends, by hooking the end callback of the
 * timing framework's adapter; the begin and per-frame callbacks keep the adapter's default
 * behaviour.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.ui.controls.Control;
import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Timing target that removes a control when the Animator has completed.
 */
public class ControlRemovedAfterAnimation extends TimingTargetAdapter
{
	private static Logger	log	= LoggerFactory.getLogger(ControlRemovedAfterAnimation.class);

	protected View						fView;
	protected Control							fControl;

	/**
	 * The view is read from the control here, so removal later goes to the view the control
	 * belonged to when the target was built.
	 */
	public ControlRemovedAfterAnimation(Control control)
	{
		super();
		fControl = control;
		fView = fControl.getView();
	}
	
	@Override
	public void end(Animator source)
	{		
		log.debug("Removing control {}", fControl.getName());
		// This runs only at the end callback, so the control stays in its view and can be drawn
		// for every frame of the animation.
		fView.removeControl(fControl);
	}
	
}
