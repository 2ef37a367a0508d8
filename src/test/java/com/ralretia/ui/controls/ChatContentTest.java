/*
 * Checks that ChatContent keeps a bounded history iterated newest first. It also checks that
 * iterating it while another thread adds lines always sees a consistent run.
 */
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

	/** A chat line arriving on another thread never shows in a snapshot half added. */
	@Test
	public void snapshotsStayWholeWhileLinesArrive() throws Exception {
		ChatContent content = new ChatContent(3);
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 1000000; i++) {
				content.add(Integer.toString(i));
			}
		});
		writer.start();
		while (writer.isAlive()) {
			List<String> lines = Lists.newArrayList(content);
			// The writer adds consecutive numbers, so any whole snapshot reads as a descending run
			// such as 42, 41, 40. A gap or a repeat would mean a line was seen half added.
			for (int i = 1; i < lines.size(); i++) {
				assertEquals(Integer.parseInt(lines.get(i - 1)) - 1, Integer.parseInt(lines.get(i)));
			}
		}
	}
}
