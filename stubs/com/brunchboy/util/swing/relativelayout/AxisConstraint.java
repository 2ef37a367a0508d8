/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

/**
 * A fraction of the anchors' span along an axis, e.g. "horizontal,0.25,_container" is a quarter of
 * the way from the container's left edge to its right edge.
 */
public class AxisConstraint extends Constraint {

	private final AttributeAxis fAxis;
	private final double fFraction;

	public AxisConstraint(String anchorList, AttributeAxis axis, double fraction) {
		super(anchorList);
		fAxis = axis;
		fFraction = fraction;
	}

	@Override
	public Number getOriginalValue() {
		return fFraction;
	}

	@Override
	AttributeAxis getAnchorAxis() {
		return fAxis;
	}

	@Override
	int getValue(int anchorStart, int anchorSize) {
		return anchorStart + (int) (fFraction * anchorSize);
	}

	@Override
	Constraint withValue(Number value) {
		return new AxisConstraint(String.join(",", getAnchors()), fAxis, value.doubleValue());
	}

	@Override
	boolean hasSameDependencies(Constraint other) {
		return super.hasSameDependencies(other) && ((AxisConstraint) other).fAxis == fAxis;
	}
}
