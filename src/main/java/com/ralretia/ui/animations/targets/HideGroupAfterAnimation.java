package com.ralretia.ui.animations.targets;

import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Timing target that hides a group of controls when the Animator has completed.
 */
public class HideGroupAfterAnimation extends ControlGroupVisible
{
	private static final Logger	log	= LoggerFactory.getLogger(HideGroupAfterAnimation.class);

	public HideGroupAfterAnimation(View view, String groupName)
	{
		super(view, groupName);
	}
	
	/**
	 * begin is inherited, so the group is shown when the animation starts and hidden again when it
	 * ends.
	 */
	@Override
	public void end(Animator source)
	{
		fView.setGroupVisible(fGroupName, false);
	}
}
