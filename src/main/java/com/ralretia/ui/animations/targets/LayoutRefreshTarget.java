/*
 * Forces the view to lay out again on every animation frame, so changes made by other targets show
 * while the animation runs.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class LayoutRefreshTarget extends TimingTargetAdapter
{
	private View fView;

	public LayoutRefreshTarget(View view)
	{
		fView = view;
	}

	@Override
	public void timingEvent(Animator source, double fraction)
	{
		// Invalidating on each tick has the layout recomputed for each frame.
		fView.invalidateLayout();
	}	
}
