/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A rule giving one attribute of a control from the bounds of one or more anchors: control names or
 * "_container", the layout area. With several anchors, the rule reads the box enclosing them all.
 */
public abstract class Constraint {

	/** Anchor name of the layout area. */
	static final String CONTAINER = "_container";

	private final List<String> fAnchors;

	/**
	 * @param anchorList anchor names separated by commas, e.g. "_container" or "ok,cancel"
	 * @throws IllegalArgumentException if no anchor is named
	 */
	Constraint(String anchorList) {
		List<String> anchors = new ArrayList<String>();
		for (String anchor : anchorList.split(",")) {
			if (anchor.trim().length() > 0) {
				anchors.add(anchor.trim());
			}
		}
		if (anchors.isEmpty()) {
			throw new IllegalArgumentException("A constraint needs an anchor: \"" + anchorList + "\"");
		}
		fAnchors = Collections.unmodifiableList(anchors);
	}

	/**
	 * @return the offset (AttributeConstraint) or the fraction (AxisConstraint) of the rule
	 */
	public abstract Number getOriginalValue();

	List<String> getAnchors() {
		return fAnchors;
	}

	/** The axis of the anchors' box that the rule reads. */
	abstract AttributeAxis getAnchorAxis();

	/** The rule's value, given the anchors' box along getAnchorAxis(). */
	abstract int getValue(int anchorStart, int anchorSize);

	/** The same rule with another offset or fraction. */
	abstract Constraint withValue(Number value);

	/** True if other reads the same attribute of the same anchors, whatever its value. */
	boolean hasSameDependencies(Constraint other) {
		return other != null && other.getClass() == getClass() && other.fAnchors.equals(fAnchors);
	}
}
