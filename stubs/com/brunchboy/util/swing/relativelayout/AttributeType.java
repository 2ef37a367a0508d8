/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a control's bounds. The constant names are the names used in the ".constrain" keys
 * and in constraint strings ("left", "horizontalCenter", ...).
 */
public enum AttributeType {
	left(AttributeAxis.HORIZONTAL, AttributeType.START),
	right(AttributeAxis.HORIZONTAL, AttributeType.END),
	horizontalCenter(AttributeAxis.HORIZONTAL, AttributeType.CENTER),
	width(AttributeAxis.HORIZONTAL, AttributeType.SIZE),
	top(AttributeAxis.VERTICAL, AttributeType.START),
	bottom(AttributeAxis.VERTICAL, AttributeType.END),
	verticalCenter(AttributeAxis.VERTICAL, AttributeType.CENTER),
	height(AttributeAxis.VERTICAL, AttributeType.SIZE);

	/** Roles of an attribute along its axis. */
	static final int START = 0, END = 1, CENTER = 2, SIZE = 3;

	private final AttributeAxis fAxis;
	private final int fRole;

	private AttributeType(AttributeAxis axis, int role) {
		fAxis = axis;
		fRole = role;
	}

	/**
	 * Returns the attribute with that name, in any case.
	 * @throws IllegalArgumentException for an unknown name
	 */
	public static AttributeType getInstance(String name) {
		for (AttributeType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown attribute: " + name);
	}

	/**
	 * Returns the position attributes of an axis (for VERTICAL: top, bottom, verticalCenter). The size
	 * attribute is not among them, as a control moved along an axis keeps its width or height.
	 */
	public static Iterable<AttributeType> getAxisTypes(AttributeAxis axis) {
		List<AttributeType> types = new ArrayList<AttributeType>();
		for (AttributeType type : values()) {
			if (type.fAxis == axis && type.fRole != SIZE) {
				types.add(type);
			}
		}
		return types;
	}

	AttributeAxis getAxis() {
		return fAxis;
	}

	int getRole() {
		return fRole;
	}

	/**
	 * Value of this attribute for a span starting at start and size long, e.g. right gives start + size.
	 */
	int valueIn(int start, int size) {
		switch (fRole) {
		case START:
			return start;
		case END:
			return start + size;
		case CENTER:
			return start + size / 2;
		default:
			return size;
		}
	}
}
