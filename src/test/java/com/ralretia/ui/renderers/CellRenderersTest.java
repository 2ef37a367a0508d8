/*
 * Checks the default cell renderers on a list control whose view gives a 20 by 10 image for every
 * name, drawing into a GraphicContext recorder whose calls land in the calls list.
 */
package com.ralretia.ui.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel.Orientation;
import com.ralretia.ui.controls.Fakes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CellRenderersTest {

	private final List<String> calls = new ArrayList<>();
	private final GraphicContext g = Fakes.recorder(GraphicContext.class, calls);
	private final Control list = new ChatControl(Fakes.view(Fakes.pixmap(20, 10), new ArrayList<>()), "l",
			Fakes.ui(), Fakes.ui());

	/**
	 * The result is 9 characters, 90 px: five from the head, the ellipsis, and three from the
	 * tail.
	 */
	@Test
	public void centredTextKeepsHeadAndTail() {
		// 100 px for text at 10 px a character, the ellipsis included.
		assertEquals("abcde…rst", new DefaultCellRenderer(list).getFormatedText(g, new Rectangle(0, 0, 108, 20),
				"abcdefghijklmnopqrst", Orientation.CENTER));
	}

	@Test
	public void headerImageOnTheRightEndsAtTheCellPadding() {
		new DefaultHeaderCellRenderer(list).render(g, list, "img:x", -1, 0, false, new Rectangle(0, 0, 100, 20),
				Orientation.RIGHT);
		// The image is 20 wide and ends at 96 = 100 - 4, so x is 76; y is (20 - 10) / 2 = 5.
		assertTrue(calls.toString(), calls.get(calls.size() - 1).endsWith(", 76, 5)"));
	}

	@Test
	public void emptyCellLeavesTheContextAlone() {
		new DefaultCellRenderer(list).render(g, list, null, 0, 0, false, new Rectangle(0, 0, 100, 20), Orientation.LEFT);
		// With no value, no call of any kind reaches the context.
		assertEquals(0, calls.size());
	}
}
