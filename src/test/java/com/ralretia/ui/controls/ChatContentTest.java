package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

public class ChatContentTest {

	/** The chat paints the newest line first and keeps only the last maxsize lines. */
	@Test
	public void iteratesNewestFirstAndDropsTheOldest() {
		ChatContent content = new ChatContent(3);
		for (String line : new String[] { "one", "two", "three", "four" }) {
			content.add(line);
		}
		assertEquals(List.of("four", "three", "two"), Lists.newArrayList(content));
	}
}
