/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

/**
 * The two axes along which a control is placed.
 */
public enum AttributeAxis {
	HORIZONTAL,
	VERTICAL;

	/**
	 * Returns the axis named "horizontal" or "vertical", in any case.
	 * @throws IllegalArgumentException for any other name
	 */
	public static AttributeAxis getInstance(String name) {
		return valueOf(name.toUpperCase(java.util.Locale.ROOT));
	}
}
