/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

/**
 * An attribute of the anchors plus an offset, e.g. "right,5,ok" puts an attribute 5 units right of
 * the right edge of control "ok".
 */
public class AttributeConstraint extends Constraint {

	private final AttributeType fAttribute;
	private final int fOffset;

	public AttributeConstraint(String anchorList, AttributeType attribute, int offset) {
		super(anchorList);
		fAttribute = attribute;
		fOffset = offset;
	}

	@Override
	public Number getOriginalValue() {
		return fOffset;
	}

	@Override
	AttributeAxis getAnchorAxis() {
		return fAttribute.getAxis();
	}

	@Override
	int getValue(int anchorStart, int anchorSize) {
		return fAttribute.valueIn(anchorStart, anchorSize) + fOffset;
	}

	@Override
	Constraint withValue(Number value) {
		return new AttributeConstraint(String.join(",", getAnchors()), fAttribute, value.intValue());
	}

	@Override
	boolean hasSameDependencies(Constraint other) {
		return super.hasSameDependencies(other) && ((AttributeConstraint) other).fAttribute == fAttribute;
	}
}
