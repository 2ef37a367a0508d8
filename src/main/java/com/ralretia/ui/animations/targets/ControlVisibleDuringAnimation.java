package com.ralretia.ui.animations.targets;

import com.ralretia.ui.controls.Control;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * A Timing target that sets the visible attribute of a control during an
 * animation.
 * <p>
 * At the end of the animation, the control is hidden again if it is
 * completely transparent.
 */
public class ControlVisibleDuringAnimation extends TimingTargetAdapter
{
	private Control	fControl;

	public ControlVisibleDuringAnimation(Control control)
	{
		super();
		fControl = control;
	}
	
	@Override
	public void begin(Animator source)
	{
		fControl.setVisible(true);
	}
	
	@Override
	public void end(Animator source)
	{
		// A partly visible control, such as one after a fade-in, stays shown. Only a fully
		// transparent one, such as one after a fade-out, is hidden.
		if (fControl.isCompletelyTransparent())
		{
			fControl.setVisible(false);
		}
	}
}
