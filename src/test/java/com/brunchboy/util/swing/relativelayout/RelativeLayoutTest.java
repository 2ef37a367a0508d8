/*
 * Drives AbstractRelativeLayout over plain Box objects, with each rule parsed from its text form
 * by ConstraintParser. Boxes are registered by name with add, and rules by name and attribute with
 * rule, in any order. layout then places every box that has rules, and leaves alone a box that has
 * none. The tests check the computed rectangles, a ratio applied to the whole result, a value
 * changed in place, and the IllegalStateException raised for an anchor that cannot be resolved.
 */
package com.brunchboy.util.swing.relativelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralretia.views.ConstraintParser;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

/**
 * The layout computation, fed with rules parsed by ConstraintParser as AbstractView does. Components
 * are plain boxes here, as the views' controls need the whole ui package.
 */
public class RelativeLayoutTest {

	/**
	 * fBounds holds whatever the layout last set, and a null fPreferred means the box has no
	 * preferred size.
	 */
	private static final class Box {
		Rectangle fBounds = new Rectangle();
		Dimension fPreferred;
	}

	/**
	 * Adapts Box to the layout. getBounds hands out a copy, so the box's rectangle changes only
	 * through setBounds.
	 */
	private final AbstractRelativeLayout<Box> fLayout = new AbstractRelativeLayout<Box>() {
		@Override
		Rectangle getBounds(Box box) {
			return new Rectangle(box.fBounds);
		}

		@Override
		Dimension getPreferredSize(Box box) {
			return box.fPreferred;
		}

		@Override
		void setBounds(Box box, int x, int y, int width, int height) {
			box.fBounds = new Rectangle(x, y, width, height);
		}
	};

	private Box add(String name, Dimension preferred) {
		Box box = new Box();
		box.fPreferred = preferred;
		fLayout.addLayoutComponent(name, box);
		return box;
	}

	/**
	 * Parses spec for the given attribute before storing it, so the attribute decides how the text
	 * is read.
	 */
	private void rule(String name, AttributeType type, String spec) {
		fLayout.addConstraint(name, type, ConstraintParser.parse(type, spec));
	}

	@Test
	public void placesControlsFromRulesInDependencyOrder() {
		// The label's rules come first and anchor on a control added later.
		rule("label", AttributeType.left, "right, 5, button");
		// The container's right edge is 800, so the label's right edge is 790 and its width is 790
		// - 305 = 485.
		rule("label", AttributeType.right, "right, -10, _container");
		rule("label", AttributeType.verticalCenter, "verticalCenter, 0, button");
		Box label = add("label", new Dimension(50, 20));
		Box button = add("button", new Dimension(100, 40));
		// 0.25 of an 800-wide container puts the button's left edge at 200, and a bottom of 600 -
		// 20 = 580 with height 40 puts its top at 540.
		rule("button", AttributeType.left, "horizontal, 0.25, _container");
		rule("button", AttributeType.bottom, "bottom, -20, _container");
		Box free = add("free", null);
		free.fBounds = new Rectangle(1, 2, 3, 4);

		fLayout.layout(0, 0, 800, 600);
		assertEquals(new Rectangle(200, 540, 100, 40), button.fBounds);
		// The label's left edge is the button's right edge, 300, plus 5. The button's center row
		// is 540 + 20 = 560, so the 20-high label's top is 550.
		assertEquals(new Rectangle(305, 550, 485, 20), label.fBounds);
		assertEquals(new Rectangle(1, 2, 3, 4), free.fBounds);

		// RespectAspectRatioView: screen = (nominal + offset) * ratio
		fLayout.setScreenRatio(2f);
		fLayout.layout(10, 0, 800, 600);
		// Worked through: x = (200 + 10) * 2 = 420, y = (540 + 0) * 2 = 1080, and the size 100x40
		// doubles to 200x80.
		assertEquals(new Rectangle(420, 1080, 200, 80), button.fBounds);
	}

	@Test
	public void changedValueKeepsTheAnchors() {
		// AbstractView.updateConstraint: same anchors, only the value changes (ConstraintTarget's moves).
		Box box = add("box", new Dimension(10, 10));
		rule("box", AttributeType.left, "left, 7, _container");
		rule("box", AttributeType.top, "top, 5, _container");
		Constraint moved = ConstraintParser.parse(AttributeType.top, "top, 30, _container");
		assertTrue(fLayout.hasConstraint("box", AttributeType.top, moved));
		assertTrue(fLayout.hasSameDependencies("box", AttributeType.top, moved));
		// A rule anchored on the container's bottom instead of its top counts as a different
		// dependency, even with the same value.
		assertFalse(fLayout.hasSameDependencies("box", AttributeType.top, ConstraintParser.parse(AttributeType.top, "bottom, 30, _container")));

		fLayout.changeConstraintValue("box", AttributeType.top, moved.getOriginalValue());
		fLayout.layout(0, 0, 800, 600);
		// Only top moved, from 5 to 30. Left stays at 7, and the preferred 10x10 size is kept.
		assertEquals(new Rectangle(7, 30, 10, 10), box.fBounds);
	}

	@Test
	public void unknownAnchorOrCycleFailsWithIllegalState() {
		// AbstractView.layout catches only IllegalStateException.
		add("a", new Dimension(10, 10));
		rule("a", AttributeType.left, "left, 0, missing");
		assertThrows(IllegalStateException.class, () -> fLayout.layout(0, 0, 800, 600));

		add("b", new Dimension(10, 10));
		// a and b now anchor on each other, so no order exists in which to place them.
		rule("a", AttributeType.left, "right, 0, b");
		rule("b", AttributeType.left, "right, 0, a");
		assertThrows(IllegalStateException.class, () -> fLayout.layout(0, 0, 800, 600));
	}
}
