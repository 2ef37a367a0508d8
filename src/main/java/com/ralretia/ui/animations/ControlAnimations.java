/*
 * Builds Timing Framework animators that fade, move and re-constrain UI controls. Most helpers
 * start from buildAnimator's eased timing, and the layout variants add a target that refreshes the
 * control's view on each tick. Start delays are made by chaining: delay returns a timer animator
 * that starts the real animator when it stops. Methods that return Animator.Builder let callers
 * add targets before building.
 */
package com.ralretia.ui.animations;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Point;
import com.ralretia.ui.animations.targets.ConstraintTarget;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.animations.targets.LayoutRefreshTarget;
import com.ralretia.ui.controls.Control;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.jdesktop.core.animation.timing.interpolators.LinearInterpolator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;

public abstract class ControlAnimations {
    
    /**
     * A delay of this value means the animator is returned without a wrapping timer, since delay
     * refuses it.
     */
    private static final int NO_DELAY = 0;

	/**
	 * Returns an unbuilt builder so callers can add property targets next to the layout refresh
	 * target.
	 */
	public static Animator.Builder layoutAnimator( final Control control, final int duration, final TimeUnit unit )
	{
		return buildAnimator( duration, unit, new LayoutRefreshTarget( control.getView( ) ) );
	}

	@Deprecated
	public static Animator.Builder layoutAnimator( final Control control, final int duration )
	{
		return layoutAnimator(control, duration, TimeUnit.MILLISECONDS );
	}

	public static Animator.Builder buildAnimator( final int duration, final TimeUnit unit, final TimingTarget target ) {
		
		// AccelerationInterpolator(0.2, 0.4) speeds up over the first 20% of the duration and
		// slows down over the last 40%, with constant speed in between.
		return new Animator.Builder( )
				.setDuration( duration, unit )
				.addTarget( target )
				.setInterpolator( new AccelerationInterpolator( 0.2f, 0.4f ) );
	}
	
	public static Animator.Builder buildLinearAnimator( final int duration, final TimeUnit unit, final TimingTarget target ) {
		
		return new Animator.Builder( )
				.setDuration( duration, unit )
				.addTarget( target )
				.setInterpolator( LinearInterpolator.getInstance( ) );
	}
	
	public static Animator fadeOut( final Control control, final int duration, final TimeUnit unit ) {
		return buildAnimator( duration, unit, Fade.fadeOut( control ) ).build( );
	}

	public static Animator fadeIn( final Control control, final int duration, final TimeUnit unit ) {
		return buildAnimator( duration, unit, Fade.fadeIn( control ) ).build( );
	}

	public static Animator fadeOut( final Control control, final int duration, final TimeUnit unit, int startDelay ) {
	    if ( startDelay == NO_DELAY ) return fadeOut( control, duration, unit );
	    return delay( startDelay, buildAnimator( duration, unit, Fade.fadeOut( control ) ).build( ) );
	}

	public static Animator fadeIn( final Control control, final int duration, final TimeUnit unit, int startDelay ) {
        if ( startDelay == NO_DELAY ) return fadeIn( control, duration, unit );
	    Animator animator = buildAnimator( duration, unit, Fade.fadeIn( control ) ).build( );
	    // Only the delayed fade-in adds this target; the delayed fade-out and the undelayed
	    // overloads do not.
	    animator.addTarget( new ControlVisibleDuringAnimation( control ) );
	    return delay( startDelay, animator );
	}
	
	/**
	 * The returned animator has no targets and runs for startDelay milliseconds whatever unit the
	 * wrapped animation uses. When it stops, the trigger starts the wrapped animation, so callers
	 * start the returned animator, not the one passed in.
	 */
	public static Animator delay( int startDelay, Animator animation ) {
	    // A zero delay throws IllegalArgumentException, which is why callers check for NO_DELAY
	    // first.
	    Preconditions.checkArgument( startDelay != NO_DELAY );
	    Animator delayAnimator = new Animator.Builder( )
                .setDuration( startDelay, TimeUnit.MILLISECONDS )
                .build( );
	    TimingTrigger.addTrigger( delayAnimator, animation, TimingTriggerEvent.STOP );
	    return delayAnimator;
	}
	
	public static Animator move( Control control, int duration,  Point from, Point to ) {
	    return move( control, duration, from, to, NO_DELAY );
	}
	
    public static Animator move( Control control, int duration,  Point from, Point to, int startDelay ) {
		// Duration goes through the millisecond overload.
		final Animator animator = layoutAnimator( control, duration ).build( );
		// Top follows y and left follows x: a move from (0, 10) to (100, 50) takes top from 10 to
		// 50 and left from 0 to 100, after resetting the other vertical and horizontal
		// constraints.
		animator.addTarget( new ConstraintTarget( control, AttributeType.top, ConstraintTarget.ABSOLUTE_Y, from.y, to.y ).resetVerticalConstraints() );
		animator.addTarget( new ConstraintTarget( control, AttributeType.left, ConstraintTarget.ABSOLUTE_X, from.x, to.x ).resetHorizontalConstraints() );
		if ( startDelay == NO_DELAY ) return animator;
		return delay( startDelay, animator );
	}
    
    public static Animator move( Control control, int duration,  Point from, Point to, int startDelay, String finalHorizontal, String finalVertical ) {
        final Animator animator = layoutAnimator( control, duration ).build( );
        // Each target also gets a final constraint string, the vertical one for top and the
        // horizontal one for left.
        animator.addTarget( new ConstraintTarget( control, AttributeType.top, ConstraintTarget.ABSOLUTE_Y, from.y, to.y ).resetVerticalConstraints().setFinalConstraint( finalVertical ) );
        animator.addTarget( new ConstraintTarget( control, AttributeType.left, ConstraintTarget.ABSOLUTE_X, from.x, to.x ).resetHorizontalConstraints().setFinalConstraint( finalHorizontal ) );
        if ( startDelay == NO_DELAY ) return animator;
        return delay( startDelay, animator );
    }

	@Deprecated
	public static Animator changeConstraint( final Control control, final int duration, final AttributeType constraint,
		final String format, final int from, final int to ) {
		return changeConstraint( control, duration, TimeUnit.MILLISECONDS, constraint, format, from, to );
	}
	
	public static Animator changeConstraint( final Control control, final int duration, final TimeUnit unit, final AttributeType constraint,
			final String format, final int from, final int to ) {
		// A single constraint runs from `from` to `to` through `format`, alongside the layout
		// refresh.
		ConstraintTarget target = new ConstraintTarget( control, constraint, format, from, to ); 
		final Animator animator = layoutAnimator( control, duration, unit ).build( );
		animator.addTarget( target );
		return animator;
	}
}
