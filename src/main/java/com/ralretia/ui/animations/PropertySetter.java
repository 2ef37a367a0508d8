package com.ralretia.ui.animations;

import com.surelogic.Immutable;
import com.surelogic.Utility;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.jdesktop.core.animation.i18n.I18N;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.Interpolator;
import org.jdesktop.core.animation.timing.KeyFrames;
import org.jdesktop.core.animation.timing.KeyFramesTimingTarget;
import org.jdesktop.core.animation.timing.TimingTarget;

/**
 * TimingTargets for changing an object's (private) properties.
 * <p>
 * Animates using any object property with a public "set" method that takes only
 * one argument. The "getTargetTo" variants also read the starting value through the
 * property's public "get" method when the animation begins.
 */
@Immutable
@Utility
public final class PropertySetter {
	/**
	 * Returns a {@link TimingTarget} which will set an object's (private) property.
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param keyFrames The {@link KeyFrames} that define the value at different times in the animation
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If any of the parameters are <tt>null</tt>,
	 * or if the property's "set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "set" method
	 */
	public static <T> TimingTarget getTarget(final Object object, final String propertyName,
		final KeyFrames<T> keyFrames ) {
		// Values are set as they come; the property is never read.
		return getTargetHelper( object, propertyName, keyFrames, false );
	}

	/**
	 * Returns a {@link TimingTarget} which will set an object's (private) property by
	 * extrapolating the arguments into {@link KeyFrames}
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param values The array to use to construct {@link KeyFrames}. Order of values = result of calculations.
	 * Must be at least two values.
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If parameter object or propertyName is <tt>null</tt>,
	 * or if the property's "set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "set" method
	 */
	public static <T> TimingTarget getTarget(final Object object, final String propertyName, final T... values) {
		// Needs at least two values (one gives a single key frame, which KeyFrames refuses); the
		// frames start at values[0].
		final KeyFrames<T> keyFrames =new KeyFrames.Builder<T>().addFrames( values ).build();
    	return getTarget( object, propertyName, keyFrames );
	}

	/**
	 * Returns a {@link TimingTarget} which will set an object's (private) property by
	 * extrapolating the arguments into {@link KeyFrames}
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param interpolator The {@link Interpolator} to use for interpolating the values of the properties
	 * @param values The array to use to construct {@link KeyFrames}. Order of values = result of calculations.
	 * Must be at least two values.
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If parameter object or propertyName is <tt>null</tt>,
	 * or if the property's "set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "set" method
	 */
	public static <T> TimingTarget getTarget(final Object object, final String propertyName, final Interpolator interpolator,  final T... values) {
		final KeyFrames<T> keyFrames =new KeyFrames.Builder<T>().setInterpolator( interpolator ).addFrames( values ).build();
    	return getTarget( object, propertyName, keyFrames );
	}
	
	/**
	 * Returns a {@link TimingTarget} which will get and then set an object's (private) property.
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param keyFrames The {@link KeyFrames} that define the value at different times in the animation
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If any of the parameters are <tt>null</tt>,
	 * or if the property's "get"/"set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "get"/"set" method
	 */
	public static <T> TimingTarget getTargetTo(final Object object, final String propertyName,
		final KeyFrames<T> keyFrames ) {
		return getTargetHelper( object, propertyName, keyFrames, true );
	}

	/**
	 * Returns a {@link TimingTarget} which will get and then set an object's (private) property
	 * by extrapolating the arguments into {@link KeyFrames}
	 *
	 * The starting value is read through the object's "get" method when the animation
	 * begins; the values of the array follow it.
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param values The array to use to construct {@link KeyFrames}. Order of values = result of calculations.
	 * Must be at least one value.
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If parameter object or propertyName is <tt>null</tt>,
	 * or if the property's "get"/"set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "get"/"set" method
	 */
	public static <T> TimingTarget getTargetTo(final Object object, final String propertyName, final T... values) {
		// values[0] is the builder's start frame and is added again by addFrames. begin() drops
		// the first frame and puts the current property value in its place, so a single value 2.0
		// ends as current -> 2.0. Empty values throw ArrayIndexOutOfBoundsException.
		final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>( values[ 0 ] ).addFrames( values ).build( );
		return getTargetTo( object, propertyName, keyFrames );
	}
	
	/**
	 * Returns a {@link TimingTarget} which will get and then set an object's (private) property
	 * by extrapolating the arguments into {@link KeyFrames}
	 *
	 * The starting value is read through the object's "get" method when the animation
	 * begins; the values of the array follow it.
	 *
	 * @param <T> The (Generic) type of the extrapolated return value
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param interpolator The {@link Interpolator} to use for interpolating the values of the properties
	 * @param values The array to use to construct {@link KeyFrames}. Order of values = result of calculations.
	 * Must be at least one value.
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If parameter object or propertyName is <tt>null</tt>,
	 * or if the property's "get"/"set" method cannot be found
	 * @throws IllegalStateException If there is an issue while calling the "get"/"set" method
	 */
	public static <T> TimingTarget getTargetTo(final Object object, final String propertyName, final Interpolator interpolator, final T... values) {
		// Same layout of frames as the variant without an interpolator.
		final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>( values[ 0 ] ).setInterpolator( interpolator ).addFrames( values ).build( );
		return getTargetTo( object, propertyName, keyFrames );
	}

	// -------------------------------------------------------------------------
	// Helper Methods and Classes
	// -------------------------------------------------------------------------

	/** Prevent construction */
	private PropertySetter() {
		// Also stops construction through reflection.
		throw new AssertionError();
	}

	/**
	 * Returns a {@link TimingTarget} which will do one of two things depending on the argument:
	 * get and set an object's (private) property, or just set it.
	 *
	 * @param object The object whose property needs to be animated. May not be <tt>null</tt>.
	 * @param propertyName The property that needs to be animated. May not be <tt>null</tt>.
	 * @param keyFrames The {@link KeyFrames} that are fed to the {@link TimingTarget}
	 * @param isToAnimation If true, this method will do a get, otherwise just a set
	 * @return A {@link TimingTarget} that sets the property to an extrapolated value
	 * at a point in time in the TimingEvent
	 * @throws IllegalArgumentException If parameter <code>object</code>, <code>propertyName</code>,
	 * or <code>keyFrames</code> is <tt>null</tt>. Or if the property's "set" method cannot be found.
	 * Or if the property's "get" method cannot be found and <code>isToAnimation</code> is true.
	 */
	private static TimingTarget getTargetHelper(final Object object, final String propertyName,
			final KeyFrames<?> keyFrames, final boolean isToAnimation ) {
		if (object == null)
			throw new IllegalArgumentException( I18N.err( 1, "object" ));

		if (propertyName == null)
			throw new IllegalArgumentException( I18N.err(1, "propertyName" ));

		if (keyFrames == null)
			throw new IllegalArgumentException( I18N.err(1, "keyFrames" ));
		
		@SuppressWarnings("unchecked")
		final KeyFrames<Object> objectKeyFrames = (KeyFrames<Object>) keyFrames;

		Method propertySetter = null;

		// An empty propertyName throws StringIndexOutOfBoundsException here.
		final String firstChar = propertyName.substring(0, 1);
		final String remainder = propertyName.substring(1);
		// Locale.ENGLISH keeps the upper-casing independent of the default locale: "scale" becomes
		// "setScale" everywhere.
		final String propertySetterName = "set" + firstChar.toUpperCase(Locale.ENGLISH) + remainder; //$NON_NLS-1$
		
		try {
			// Only public methods, including inherited ones, are searched. The first with the name
			// and one parameter wins; the parameter type is not checked, so a value of the wrong
			// type fails only at invoke time, as IllegalStateException.
			for( Method m : object.getClass().getMethods() ) {
				if( m.getName().equals(propertySetterName) && m.getParameterTypes().length==1 ) {
					propertySetter = m;
					break;
				}
			}
			// A missing setter is reported as IllegalArgumentException when the target is created,
			// not when it runs.
			if( propertySetter == null ) {
				throw new IllegalArgumentException( I18N.err( 30, propertySetterName, propertyName, object.toString() ) );
			}
		} catch (final java.lang.SecurityException e) {
			throw new IllegalArgumentException( I18N.err( 30, propertySetterName, propertyName, object.toString() ), e);
		}

		// The getter is looked up only for to-animations, so set-only properties still work with
		// getTarget.
		if ( isToAnimation ) {
			Method propertyGetter = null;

			final String propertyGetterName = "get" + firstChar.toUpperCase(Locale.ENGLISH) + remainder; //$NON_NLS-1$
			try {
				for( Method m : object.getClass().getMethods() ) {
					// The getter must take no parameters; its return type is not checked.
					if( m.getName().equals(propertyGetterName) && m.getParameterTypes().length==0 ) {
						propertyGetter = m;
						break;
					}
				}
				if( propertyGetter == null ) {
					throw new IllegalArgumentException( I18N.err( 30, propertyGetterName, propertyName, object.toString() ) );
				}
			} catch (final java.lang.SecurityException e) {
				throw new IllegalArgumentException( I18N.err( 30, propertyGetterName, propertyName, object.toString() ), e);
			}

			return new PropertySetterToTimingTarget( objectKeyFrames, object, propertyGetter, propertySetter );
		}

		else {
			return new PropertySetterTimingTarget( objectKeyFrames, object, propertySetter );
		}
	}

	/** <code>TimingTarget</code> that will set an object's (private) property for 
	 * each timing event and leaves the initial value untouched. */
	private static class PropertySetterTimingTarget extends KeyFramesTimingTarget<Object> {
		/** The object whose property needs to be animated */
		protected final Object f_object;
		/** The property "set" method that needs to be animated */
		protected final Method f_propertySetter;

		/**
		 * Construct a <code>TimingTarget</code>
		 *
		 * @param keyFrames The {@link KeyFrames} that are used to drive this <code>TimingTarget</code>
		 * @param object The object whose property needs to be animated
		 * @param propertySetter The property setter that needs to be animated
		 */
		public PropertySetterTimingTarget(final KeyFrames<Object> keyFrames,
			final Object object, final Method propertySetter) {
			super(keyFrames);

			this.f_object = object;
			this.f_propertySetter = propertySetter;
		}

		public void valueAtTimingEvent(final Object value, final double fraction,
				final Animator source) {
			try {
				// Any failure, including a wrong argument type or an exception thrown by the
				// setter, is rethrown as IllegalStateException.
				f_propertySetter.invoke(f_object, value);
			} catch (final Exception e) {
				throw new IllegalStateException( I18N.err(31, f_propertySetter.getName(), f_object.toString() ), e);
			}
		}
	}

	/** <code>TimingTarget</code> that will get an object's (private) property for the 
	 * starting value once and then set the property for each timing event thereafter */
	private static final class PropertySetterToTimingTarget extends PropertySetterTimingTarget {
		/** When the animation starts, retrieves the value for the animation */
		private final Method f_propertyGetter;
		/** Keeps and manages the animation's values */
		private final AtomicReference<KeyFrames<Object>> f_keyFrames = new AtomicReference<KeyFrames<Object>>();

		/**
		 * Construct a <code>TimingTarget</code>
		 *
		 * @param keyFrames The {@link KeyFrames} that are used to drive this <code>TimingTarget</code>
		 * @param object The object whose property needs to be animated
		 * @param propertyGetter The property "get" method that needs to be animated
		 * @param propertySetter The property setter that needs to be animated
		 */
		public PropertySetterToTimingTarget(final KeyFrames<Object> keyFrames,
			final Object object, final Method propertyGetter, final Method propertySetter) {
			super(keyFrames, object, propertySetter);

			this.f_propertyGetter = propertyGetter;
		}


		@Override
		public void begin(final Animator source) {
			try {
				// Read on every begin, so a restarted animation starts from the property's value
				// at that moment.
				final Object startValue = f_propertyGetter.invoke(f_object);	
				// Frames are rebuilt from the original set each time; the originals returned by
				// getKeyFrames stay unchanged.
				final org.jdesktop.core.animation.timing.KeyFrames.Builder<Object> builder = new KeyFrames.Builder<Object>( startValue );
                boolean first = true;
                // The first frame is replaced by the current value of the property
                for( KeyFrames.Frame<Object> frame : getKeyFrames() ) {
                    if( first ) {
                        first = false;
                    } else {
                        builder.addFrame( frame );
                    }
                }
				// Stored in the AtomicReference that timingEvent reads; until this runs it holds
				// null.
				f_keyFrames.set(builder.build());
				
				timingEvent(source, 0d); // Make sure that we set the start-value immediately
			} catch (final Exception e) {
				// A failing getter, as well as a failing first set, surfaces as
				// IllegalStateException naming the getter.
				throw new IllegalStateException(I18N.err(31, f_propertyGetter.getName(), f_object.toString() ) , e);
			}
		}

		/**
		 * Replaces the superclass handling, so interpolation always uses the frames built in
		 * begin(), never the original ones.
		 */
		public void timingEvent(final Animator source, final double fraction) {
			final KeyFrames<Object> value = f_keyFrames.get();
			// Before the first begin() there are no frames, and timing events are ignored.
			if( value != null ) {
				valueAtTimingEvent(value.getInterpolatedValueAt(fraction), fraction, source);
			}
		}
	}
}
