/*
 * Chooses which pixmap a button shows from its enabled, on and roll-over state, and runs optional
 * rotate or pulse animations defined in the UI properties. install loads the state images on top
 * of PixmapUI, builds both animators and starts the idle one straight away. setRollOvered switches
 * between the idle and roll-over animators, and uninstall stops both. getImage also hands the
 * chosen image to PixmapUI.setImage, so the size and position used for drawing are recomputed on
 * every paint.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the pixmap button. Pixmap buttons display different pixmaps
 * for the ON, OFF, disabled and roll over states. Additionaly, this
 * class supports rotation and pulse animations of the button.
 */
public class PixmapButtonUI extends PixmapUI {
    private static Logger log = LoggerFactory.getLogger(PixmapButtonUI.class);

	private Pixmap fOn;

	private Pixmap fOff;

	private Pixmap fDisabled;

	private Pixmap fRollOver;

	private Pixmap fDisabledOn;

	private Animator fIdleAnimation;

	private Animator fRollOverAnimation;

	@Override
	public Pixmap getImage(Control c) {
		// The cast requires the control to be a ButtonControl; any other control type throws
		// ClassCastException here.
		ButtonControl b = (ButtonControl) c;
		// Enabled and on shows fOn. Enabled, off and hovered shows fRollOver. Otherwise enabled
		// shows fOff. Disabled shows fDisabledOn when it exists and the state is on, and fDisabled
		// otherwise.
		Pixmap image = b.isEnabled() ?
				(b.getState() ? fOn : (b.isRollOvered() && fRollOver != null ? fRollOver : fOff)) :
				(fDisabledOn != null && b.getState() ? fDisabledOn : fDisabled);
		setImage(image);
		return image;
	}

	@Override
	public void install(View v, UIProperties ui, Control c) {
		super.install(v, ui, c);
		fOn = v.loadImage(ui.getPropertyOrDefault("on", c.getName(), c.getType()));
		fOff = v.loadImage(ui.getPropertyOrDefault("off", c.getName(), c.getType()));
		fDisabled = v.loadImage(ui.getPropertyOrDefault("disabled", c.getName(), c.getType()));
		fDisabledOn = v.loadImage(ui.getPropertyOrDefault("disabledon", c.getName(), c.getType()));
		fRollOver = v.loadImage(ui.getPropertyOrDefault("roll", c.getName(), c.getType()));
		// Falling back to the off image means fRollOver is null only when fOff is null too, and
		// shouldBringUp depends on that.
		if(fRollOver == null)
			fRollOver = fOff;
		initializeAnimations(ui, c);
	}

	@Override
    public void uninstall(Control c) {
        stopAnimations();
    }

    private void initializeAnimations(UIProperties ui, Control c) {
		// Each definition is looked up by control name, then by type, and goes through
		// initializeAnimationFrom.
		String rollOverAnimation = ui.getPropertyOrDefault("over.animation", c.getName(), c.getType());
		if(rollOverAnimation != null)
			fRollOverAnimation = initializeAnimationFrom(rollOverAnimation, c);

		String idleAnimation = ui.getPropertyOrDefault("idle.animation", c.getName(), c.getType());
		if(idleAnimation != null)
			fIdleAnimation = initializeAnimationFrom(idleAnimation, c);

		// Only the idle animation starts at install; the roll-over one waits for
		// setRollOvered(true).
		startAnimations();
	}

    protected void startAnimations() {
		if(fIdleAnimation != null)
			fIdleAnimation.start();
    }

	/**
	 * Initializes an animation from a definition string. Currently Supported animations
	 * are a rotation or a pulse.
	 * Definition strings takes one of the following forms :
	 * <ul>
	 * <li><code>rotate,&lt;angle&gt;,&lt;milliseconds&gt;,&lt;repeat&gt;</code></li>
	 * <li><code>pulse,&lt;alpha&gt;,&lt;milliseconds&gt;[,&lt;repeat&gt;]</code></li>
	 * </ul>
	 * @param definition the animation definition
	 * @param c the animated control
	 * @return the animator, or null if the definition is not supported
	 */
	public Animator initializeAnimationFrom(String definition, Control c) {
		// Matching is by prefix only. The actual parameters are parsed by the specific builder.
		if(definition.startsWith("rotate")) {
			return initializeRotateAnimation(definition);
		} else if(definition.startsWith("pulse")) {
			return initializePulseAnimation(definition, c);
		}

        log.error("Invalid animation definition : {}", definition);
		return null;
	}

	private Animator initializeRotateAnimation(String definition) {
			// StringUtils.split treats runs of commas as one separator. For example, "rotate, 15,
			// 300, 4" gives an angle of 15, a 300 ms duration and 4 repeats. A missing field
			// throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
			// NumberFormatException.
			String[] parameters = StringUtils.split(definition, ',');

			final float angle = Float.parseFloat(StringUtils.strip(parameters[1]));
			long duration = Long.parseLong(StringUtils.strip(parameters[2]));
			long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));

			// REVERSE plays each repeat back toward the start, so the control swings from its
			// current angle (a double, as getRotation gives it) to the angle and back. The
			// interpolator eases the first and last 20%.
			return new Animator.Builder()
			.setDuration(duration, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
			.setRepeatCount(repeatCount)
			.addTarget(PropertySetter.getTargetTo(this, "rotation", Double.valueOf(angle)))
			.addTarget(new TimingTarget() {
				// Holds the rotation captured in begin, so end can put the control back where it
				// was instead of leaving it at an intermediate angle.
				private double fOriginalRotation;

                // The per-frame rotation values come from the PropertySetter target, so this
                // listener only acts in begin and end.
                @Override
                public void timingEvent(Animator source, double fraction) {
                }

                @Override
                public void reverse(Animator source) {
                }

                @Override
                public void repeat(Animator source) {
                }

                @Override
                public void end(Animator source) {
                    setRotation(fOriginalRotation);
                }

                @Override
                public void begin(Animator source) {
                    log.debug("Rotating control to angle {}", angle);
                    // The rotation is read when the animation starts, not when it was built, so it
                    // reflects any rotation applied since install.
                    fOriginalRotation = getRotation();
                }
			})
			.build();

	}

	private Animator initializePulseAnimation(String definition, final Control c) {
		String[] parameters = StringUtils.split(definition, ',');

		final float alpha = Float.parseFloat(StringUtils.strip(parameters[1]));
		long duration = Long.parseLong(StringUtils.strip(parameters[2]));
		// The repeat count is optional for pulses and defaults to 2. With REVERSE, 2 means one
		// fade toward the target alpha and one return. For example, "pulse,0.3,500" fades to 0.3
		// over 500 ms and back.
		long repeatCount = (parameters.length > 3) ? Long.parseLong(StringUtils.strip(parameters[3]))
																							: 2;

		return new Animator.Builder()
				.setDuration(duration, TimeUnit.MILLISECONDS).setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
				.setRepeatCount(repeatCount)
				.addTarget(PropertySetter.getTarget(c, "alpha", c.getAlpha(), alpha))
				.addTarget(new TimingTarget() {
					private float fOriginalAlpha;

					@Override
					public void timingEvent(Animator source, double fraction) {
					}

					@Override
					public void reverse(Animator source) {
					}

					@Override
					public void repeat(Animator source) {
					}

					@Override
					public void end(Animator source) {
						// Restores the opacity recorded in begin once the animator ends.
						c.setAlpha(fOriginalAlpha);
					}

					@Override
					public void begin(Animator source) {
						log.debug("Pulsing {} to opacity {}", c.getName(), alpha);
						fOriginalAlpha = c.getAlpha();
					}
				}).build();
	}

	/**
	 * Either animator may be null when its property was absent, so each one is checked separately.
	 */
	public void stopAnimations() {
		if(fIdleAnimation != null)
			fIdleAnimation.stop();
		if(fRollOverAnimation != null)
			fRollOverAnimation.stop();
	}

	@Override
	public Dimension getPreferredSize() {
		// The first non-null image in the order on, off, disabled, disabled-on decides the size.
		// When resizing, it is pushed through setImage so PixmapUI scales it by the zoom. Note
		// that this replaces the currently shown image as a side effect. Without resizing, the raw
		// pixel size is returned. If all four images are null, the result is null.
		List<Pixmap> images = Lists.newArrayList(fOn, fOff, fDisabled, fDisabledOn);
    	for(Pixmap image : images)
    		if(image != null) {
    			if(getResize()) {
    				setImage(image);
    				return super.getPreferredSize();
    			} else {
	    			return new Dimension(image.getWidth(), image.getHeight());
    			}
    		}
    	return null;
	}

	@Override
	public boolean shouldBringUp() {
		// The control is brought up only when a roll-over image exists, which after install means
		// an off image exists.
		return fRollOver != null;
	}

	/**
	 * Hovering plays the roll-over animation and halts the idle one; leaving does the opposite, so
	 * the two never run together through this method.
	 */
	public void setRollOvered(boolean rollOvered) {
        if(fRollOverAnimation != null) {
			if(rollOvered) {
				fRollOverAnimation.start();
			} else {
				fRollOverAnimation.stop();
			}
		}
		if(fIdleAnimation != null) {
			if(rollOvered) {
				fIdleAnimation.stop();
			} else {
				fIdleAnimation.start();
			}
		}
    }
}
