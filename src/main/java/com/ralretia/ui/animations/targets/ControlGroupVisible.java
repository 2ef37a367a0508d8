package com.ralretia.ui.animations.targets;

import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * A Timing target that shows a group of controls when the Animator begins.
 */
public class ControlGroupVisible extends TimingTargetAdapter
{
	protected View fView;
	protected String fGroupName;

	/**
	 * Only begin is handled, so the group stays visible after the animation unless a subclass
	 * hides it in end.
	 */
	public ControlGroupVisible(View view, String groupName)
	{
		super();
		fView = view;
		fGroupName = groupName;
	}
	
	@Override
	public void begin(Animator source)
	{
		fView.setGroupVisible(fGroupName, true);
	}
}
