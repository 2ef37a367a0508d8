package com.ralretia.ui.animations.targets;

import com.brunchboy.util.swing.relativelayout.AttributeAxis;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Timing target that changes a control's constraint when the Animator
 * progresses.
 */
public class ConstraintTarget extends TimingTargetAdapter
{
	private static Logger	log	= LoggerFactory.getLogger(ConstraintTarget.class);

	/**
	 * Templates for the constraint string. Each holds one %d that receives the animated value as
	 * an int.
	 */
	public static final String ABSOLUTE_X = "left, %d, _container";
	public static final String ABSOLUTE_Y = "top, %d, _container";
	public static final String RIGHT_WISE_X = "right, %d, _container";
	public static final String BOTTOM_WISE_Y = "bottom, %d, _container";
	
	protected Control							fControl;

	
	/**
	 * The attribute being animated (such as left, top, right, etc.)
	 */
	private AttributeType fType;
	
	
	/**
	 * A template in which the value can be inserted to produce a relative layout constraint 
	 */
	private String fConstraintTemplate;
	
	/**
	 * fRange is computed once in the constructor as fTo - fFrom, so fFrom and fTo must not change
	 * afterwards.
	 */
	private float	fFrom, fTo;
	protected View	fView;
	private float	fRange;
	private String	fFinalConstraint;

	/**
	 * The view is read from the control only here, so the control must already belong to a view.
	 */
	public ConstraintTarget(Control control, AttributeType type, String constraintTemplate, float from, float to)
	{
		super();
		fControl = control;
		fType = type;
		fView = fControl.getView();
		fConstraintTemplate = constraintTemplate;
		fFrom = from;
		fTo = to;
		fRange = fTo - fFrom;
	}
	
	/**
	 * Removes every horizontal constraint, including the animated one, and adds no starting value.
	 * begin then sets the start through timingEvent.
	 */
	public ConstraintTarget resetHorizontalConstraints()
	{
		log.debug("Resetting horizontal constraints of control {}", fControl.getName());

		fView.removeConstraint(fControl.getName(), AttributeType.horizontalCenter);
		fView.removeConstraint(fControl.getName(), AttributeType.left);
		fView.removeConstraint(fControl.getName(), AttributeType.right);

		return this;
	}

	public ConstraintTarget resetVerticalConstraints()
	{		
		log.debug("Resetting vertical constraints of control {}", fControl.getName());
		
		// The animated attribute is kept, and the other vertical attributes are removed so they
		// cannot conflict with it.
		for (AttributeType type : AttributeType.getAxisTypes(AttributeAxis.VERTICAL))
		{
			if (type != fType)
			{
				fView.removeConstraint(fControl.getName(), type);
			}
		}
		
		// The int cast truncates a fractional start value, e.g. 12.7 becomes 12.
		String constraint = String.format(fConstraintTemplate, (int) fFrom);
		fView.addConstraint(fControl.getName(), fType, constraint);
		
		return this;
	}
	
	@Override
	public void timingEvent(Animator source, double fraction)
	{
		// Example: from 10 to 110 gives a range of 100, so fraction 0.25 gives 10 + 25 = 35. The
		// same truncated value goes into both the string and the numeric argument.
		String constraint = String.format(fConstraintTemplate, (int) (fFrom + fRange * fraction));
		fView.changeConstraintValue(fControl.getName(), fType, (int) (fFrom + fRange * fraction), constraint);
		fView.invalidateLayout();
	}
	
	@Override
	public void begin(Animator source)
	{
		// A type that is neither horizontal nor vertical skips the reset and is animated directly.
		if (isMovingVertically())
		{
			log.debug("Moving control {} vertically", fControl.getName());
			resetVerticalConstraints();
		}
		else if (isMovingHorizontally())
		{
			log.debug("Moving control {} horizontally", fControl.getName());
			resetHorizontalConstraints();
		}
		
		// Applies the start position at once, so the control does not stay in its old place until
		// the first tick.
		timingEvent(source, 0);
	}
	
	/**
	 * Is this ConstraintTarget's move a horizontal change?
	 * 
	 * @return true if the control's horizontal location is changing
	 */
	public boolean isMovingHorizontally()
	{
		return fType == AttributeType.left || fType == AttributeType.right || fType == AttributeType.horizontalCenter;
	}

	/**
	 * Is this ConstraintTarget's move a vertical change?
	 * 
	 * @return true if the control's vertical location is changing
	 */
	public boolean isMovingVertically()
	{
		return fType == AttributeType.top || fType == AttributeType.bottom || fType == AttributeType.verticalCenter;
	}
	
	/**
	 * When the animator is finished, the final constraint (if any) is applied.
	 * Subclasses may override this method to handle the final constraint differently.
	 */
	@Override
	public void end(Animator source)
	{		
		// If no final constraint was set, the last animated constraint stays in place.
		replaceConstraint(getFinal());
	}

	/**
	 * Finally, replace the control's movement constraint with that of this target.
	 * 
	 * @param string a String containing an RLayout constraint 
	 */
	public void replaceConstraint(String string)
	{
		if (string != null)
		{
			log.debug("Moving control {} finalized to : {}", fControl.getName(), string);
			fView.addConstraint(fControl.getName(), fType, string);
		}
	}
	
	/**
	 * Set the String of the constraint to apply once the movement is finished.
	 * 
	 * @param constraint an RLayout constraint
	 * @return this Constraint target (for builder pattern interface)
	 */
	public ConstraintTarget setFinalConstraint(String constraint)
	{
		// Null means no final constraint is applied at end.
		fFinalConstraint = constraint;
		return this;
	}
	
	/**
	 * Get the Constraint to apply once the movement is finished, as a 
	 * String containing an RLayout constraint.
	 * 
	 * @return the RLayout constraint.
	 */
	public String getFinal()
	{
		return fFinalConstraint;
	}
}
