/*
 * Stand-in for the relative layout library the views use, not the original: only what the tree calls.
 */
package com.brunchboy.util.swing.relativelayout;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules and their computation, for any kind of component; RelativeLayout reads and moves the
 * views' controls.
 * <p>
 * Rules are kept by control name and attribute, one per pair, and may name controls that are not
 * added yet: anchors are looked up when laying out. Rules work in nominal units, where the container
 * "_container" is (0, 0, width, height); component bounds are in screen pixels,
 * screen = (nominal + offset) * screen ratio.
 */
abstract class AbstractRelativeLayout<C> {

	private final Map<String, C> fComponents = new LinkedHashMap<String, C>();
	private final Map<String, Map<AttributeType, Constraint>> fRules = new LinkedHashMap<String, Map<AttributeType, Constraint>>();
	private float fScreenRatio = 1.0f;

	public void addLayoutComponent(String name, C component) {
		fComponents.put(name, component);
	}

	/**
	 * Drops the component and its rules.
	 */
	public void removeLayoutComponent(C component) {
		for (String name : new ArrayList<String>(fComponents.keySet())) {
			if (fComponents.get(name) == component) {
				fComponents.remove(name);
				fRules.remove(name);
			}
		}
	}

	/**
	 * @return true if a rule gives that attribute of that control; constraint is not looked at
	 */
	public boolean hasConstraint(String name, AttributeType type, Constraint constraint) {
		return getRules(name).containsKey(type);
	}

	/**
	 * @return true if the rule in place reads the same attribute of the same anchors as constraint
	 */
	public boolean hasSameDependencies(String name, AttributeType type, Constraint constraint) {
		Constraint current = getRules(name).get(type);
		return current != null && current.hasSameDependencies(constraint);
	}

	/**
	 * Gives the rule in place a new offset or fraction.
	 */
	public void changeConstraintValue(String name, AttributeType type, Number value) {
		Map<AttributeType, Constraint> rules = getRules(name);
		rules.put(type, rules.get(type).withValue(value));
	}

	/**
	 * Sets the rule for that attribute of that control, replacing any rule in place.
	 */
	public void addConstraint(String name, AttributeType type, Constraint constraint) {
		Map<AttributeType, Constraint> rules = fRules.get(name);
		if (rules == null) {
			rules = new EnumMap<AttributeType, Constraint>(AttributeType.class);
			fRules.put(name, rules);
		}
		rules.put(type, constraint);
	}

	/**
	 * Removes the rule for that attribute of that control; constraint is not looked at.
	 */
	public void removeConstraint(String name, AttributeType type, Constraint constraint) {
		getRules(name).remove(type);
	}

	/**
	 * Screen pixels per nominal unit, 1 unless set.
	 */
	public void setScreenRatio(float ratio) {
		fScreenRatio = ratio;
	}

	/**
	 * Moves every added component that has a rule; the others stay where they are. Components are
	 * computed in the order of their dependencies, then moved.
	 *
	 * @throws IllegalStateException if a rule names an unknown anchor or rules depend on each other
	 */
	void layout(int offsetX, int offsetY, int width, int height) {
		Pass pass = new Pass(offsetX, offsetY, width, height);
		List<C> placed = new ArrayList<C>();
		List<Span[]> spans = new ArrayList<Span[]>();
		for (Map.Entry<String, Map<AttributeType, Constraint>> e : fRules.entrySet()) {
			C component = fComponents.get(e.getKey());
			if (component != null && !e.getValue().isEmpty()) {
				placed.add(component);
				spans.add(new Span[] { pass.resolve(e.getKey(), AttributeAxis.HORIZONTAL), pass.resolve(e.getKey(), AttributeAxis.VERTICAL) });
			}
		}
		// Moved only once all is computed: a component's setBounds may add components or rules.
		for (int i = 0; i < placed.size(); i++) {
			Span[] s = spans.get(i);
			setBounds(placed.get(i), s[0].fScreenStart, s[1].fScreenStart, s[0].fScreenSize, s[1].fScreenSize);
		}
	}

	/** Current bounds, in screen pixels. */
	abstract Rectangle getBounds(C component);

	/** Preferred size in nominal units, or null if it has none. */
	abstract Dimension getPreferredSize(C component);

	/** Moves the component, in screen pixels. */
	abstract void setBounds(C component, int x, int y, int width, int height);

	private Map<AttributeType, Constraint> getRules(String name) {
		Map<AttributeType, Constraint> rules = fRules.get(name);
		return rules != null ? rules : new EnumMap<AttributeType, Constraint>(AttributeType.class);
	}

	/** A component's extent along one axis. */
	private static final class Span {
		final int fStart, fSize, fScreenStart, fScreenSize;

		Span(int start, int size, int screenStart, int screenSize) {
			fStart = start;
			fSize = size;
			fScreenStart = screenStart;
			fScreenSize = screenSize;
		}
	}

	/** One layout run: every span is computed once, when first needed. */
	private final class Pass {
		private final int fOffsetX, fOffsetY, fWidth, fHeight;
		/** Computed spans; a null value marks a span being computed. */
		private final Map<AttributeAxis, Map<String, Span>> fDone = new EnumMap<AttributeAxis, Map<String, Span>>(AttributeAxis.class);

		Pass(int offsetX, int offsetY, int width, int height) {
			fOffsetX = offsetX;
			fOffsetY = offsetY;
			fWidth = width;
			fHeight = height;
			fDone.put(AttributeAxis.HORIZONTAL, new HashMap<String, Span>());
			fDone.put(AttributeAxis.VERTICAL, new HashMap<String, Span>());
		}

		Span resolve(String name, AttributeAxis axis) {
			boolean horizontal = axis == AttributeAxis.HORIZONTAL;
			if (Constraint.CONTAINER.equals(name)) {
				return new Span(0, horizontal ? fWidth : fHeight, 0, 0);
			}
			Map<String, Span> done = fDone.get(axis);
			Span span = done.get(name);
			if (span != null) {
				return span;
			}
			if (done.containsKey(name)) {
				throw new IllegalStateException("Constraints of " + name + " depend on themselves");
			}
			C component = fComponents.get(name);
			if (component == null) {
				throw new IllegalStateException("Unknown anchor: " + name);
			}
			done.put(name, null);
			span = compute(component, getRules(name), axis, horizontal);
			done.put(name, span);
			return span;
		}

		private Span compute(C component, Map<AttributeType, Constraint> rules, AttributeAxis axis, boolean horizontal) {
			Integer[] values = new Integer[4];
			for (Map.Entry<AttributeType, Constraint> e : rules.entrySet()) {
				if (e.getKey().getAxis() == axis) {
					values[e.getKey().getRole()] = evaluate(e.getValue());
				}
			}
			Integer start = values[AttributeType.START], end = values[AttributeType.END];
			Integer center = values[AttributeType.CENTER], size = values[AttributeType.SIZE];

			Rectangle bounds = getBounds(component);
			int offset = horizontal ? fOffsetX : fOffsetY;
			int screenStart = horizontal ? bounds.x : bounds.y;
			int screenSize = horizontal ? bounds.width : bounds.height;

			int positions = (start != null ? 1 : 0) + (end != null ? 1 : 0) + (center != null ? 1 : 0);
			if (positions == 0) {
				// Stays where it is, with the size of its rule if any.
				if (size != null) {
					screenSize = (int) (size * fScreenRatio);
				}
				return new Span((int) (screenStart / fScreenRatio) - offset, size != null ? size : (int) (screenSize / fScreenRatio), screenStart, screenSize);
			}
			boolean keepSize = false;
			if (size == null && positions == 1) {
				Dimension preferred = getPreferredSize(component);
				if (preferred != null) {
					size = horizontal ? preferred.width : preferred.height;
				} else {
					size = (int) (screenSize / fScreenRatio);
					keepSize = true;
				}
			}
			int nominalStart, nominalSize;
			if (start != null && end != null) {
				nominalStart = start;
				nominalSize = end - start;
			} else if (start != null) {
				nominalStart = start;
				nominalSize = size != null ? size : 2 * (center - start);
			} else if (end != null) {
				nominalSize = size != null ? size : 2 * (end - center);
				nominalStart = end - nominalSize;
			} else {
				nominalSize = size;
				nominalStart = center - size / 2;
			}
			return new Span(nominalStart, nominalSize, (int) ((nominalStart + offset) * fScreenRatio),
					keepSize ? screenSize : (int) (nominalSize * fScreenRatio));
		}

		/** A rule's value, reading the box that encloses its anchors. */
		private int evaluate(Constraint constraint) {
			int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
			for (String anchor : constraint.getAnchors()) {
				Span span = resolve(anchor, constraint.getAnchorAxis());
				low = Math.min(low, span.fStart);
				high = Math.max(high, span.fStart + span.fSize);
			}
			return constraint.getValue(low, high - low);
		}
	}
}
