/*
 * Control that shows a chat content and keeps a scroll count, the number of lines skipped back
 * from the newest one. up and down change the count by one, keeping it between 0 and the number of
 * messages minus one. Setting a new content resets the count to 0, and nothing is painted until a
 * content is set.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * Shows a ChatContent, drawn by ChatControlUI (fallback group "chat"). getCurrentLine is the
 * number of wrapped lines skipped from the newest one: up shows one older line, down one newer.
 */
public class ChatControl extends Control {

	private ChatContent fContent;
	private int fCurrentLine;

	public ChatControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "chat";
	}

	public ChatContent getContent() {
		return fContent;
	}

	/** Shows the given content from its newest line. */
	public void setContent(ChatContent content) {
		fContent = content;
		fCurrentLine = 0;
	}

	public int getCurrentLine() {
		return fCurrentLine;
	}

	/**
	 * Skips one more line. Only the UI knows how many lines the messages wrap to, so the count
	 * stops at the number of messages minus one, which always leaves a line to show.
	 */
	public void up() {
		// With 5 messages the count can reach 4. With no content, or an empty one, the count stays
		// where it is.
		if (fContent != null && fCurrentLine < fContent.size() - 1) {
			fCurrentLine++;
		}
	}

	/** Skips one line less, down to the newest line. */
	public void down() {
		// The count never goes below 0, which is the newest line.
		if (fCurrentLine > 0) {
			fCurrentLine--;
		}
	}

	/** Nothing is drawn before a content is set. */
	@Override
	public void paint(GraphicContext g) {
		if (fContent != null) {
			super.paint(g);
		}
	}

	/** A press on the chat is not consumed. */
	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;
	}
}
