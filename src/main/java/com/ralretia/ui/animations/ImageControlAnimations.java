package com.ralretia.ui.animations;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.animations.targets.RotateControl;
import com.ralretia.ui.controls.Control;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageControlAnimations {
	
	private static final Logger log = LoggerFactory.getLogger( ImageControlAnimations.class );
	
	/**
	 * This method will scale the image from the current scaling level to the new scaling 
	 * level in duration ms
	 */
	@SuppressWarnings("unchecked")
	public static Animator.Builder scale( final Control control, final float to, final int duration )
	{
		log.debug("Scaling control {}",control.getName());
		// The starting scale is read from getScale when the animation begins, so the control needs
		// a public getScale and a one-argument setScale; duration is in milliseconds. getScale
		// gives a double, so the target is a double too: the key frames take one type.
		final TimingTarget target = PropertySetter.getTargetTo( control, "scale", (double) to ); //$NON_NLS-1$
		final Animator.Builder animator = ControlAnimations.layoutAnimator( control, duration );
		animator.addTarget( target );
		return animator;
	}

	/**
	 * This method will scale the image from the from scaling level to the to scaling 
	 * level in duration ms
	 */
	@SuppressWarnings("unchecked")
	public static Animator.Builder scale( final Control control, float from, float to, int duration )
	{
		log.debug("Scaling control {}",control.getName());
		// Starts from the given value, so only setScale is needed.
		final TimingTarget target = PropertySetter.getTarget( control, "scale", from,to); //$NON_NLS-1$
		final Animator.Builder animator = ControlAnimations.layoutAnimator( control, duration );
		animator.addTarget( target );
		return animator;
	}
	
	public static Animator.Builder rotate( final Control control, int duration, final double angle )
	{
		final Rectangle bounds = control.getBounds();
		// The pivot is fixed now from the current bounds, truncated to int: a centerX of 22.5
		// becomes 22. Later moves do not shift it.
		final Point center = new Point((int)bounds.getCenterX(), (int)bounds.getCenterY());
		return rotate( control, duration, angle, center );
	}	
	
	public static Animator.Builder rotate( final Control control, int duration, final double from, final double to )
	{
		final Rectangle bounds = control.getBounds();
		final Point center = new Point((int)bounds.getCenterX(), (int)bounds.getCenterY());
		return rotate( control, duration, from, to, center );
	}	

	public static Animator.Builder rotate( final Control control, int duration, final double from, final double to, final Point center )
	{
		// Both rotate forms take duration in milliseconds.
		final Animator.Builder animator = ControlAnimations.layoutAnimator( control, duration );
		animator.addTarget(RotateControl.create(control, from, to,center));
		return animator;
	}	

	public static Animator.Builder rotate( final Control control, int duration, final double angle, final Point center )
	{
		final Animator.Builder animator = ControlAnimations.layoutAnimator( control, duration );
		animator.addTarget(RotateControl.create(control, angle,center));
		return animator;
	}	

}
