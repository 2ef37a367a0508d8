/*
 * Checks that ChatControl's scroll offset stays within its content. With three lines, five ups
 * stop at 2 and a down gives 1.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatControlTest {

	@Test
	public void upAndDownMoveTheSkippedLinesWithinTheContent() {
		ChatControl chat = new ChatControl(Fakes.view(), "chat", Fakes.ui(), Fakes.ui());
		ChatContent content = new ChatContent(10);
		content.add("a");
		content.add("b");
		content.add("c");
		chat.setContent(content);
		for (int i = 0; i < 5; i++) {
			chat.up();
		}
		assertEquals(2, chat.getCurrentLine());
		chat.down();
		assertEquals(1, chat.getCurrentLine());
		// After the same content is set again, a down must land on 0 and never below.
		chat.setContent(content);
		chat.down();
		assertEquals(0, chat.getCurrentLine());
	}
}
