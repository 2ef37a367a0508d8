/*
 * Drives an EditorControl with synthetic key events and checks its text, line count and scroll
 * position. setUp gives every test a fresh view whose clipboard manager reads and writes the
 * clipboard field, so Cut and Paste go through that field. type sends one keyTyped event per
 * character, and key sends one keyPressed event with a key code and modifiers; every editing
 * command arrives through key.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Editing through the keys TextAreaControl forwards. Characters are 6 px wide and lines 14 px
 * high; the 108x58 zone shows 16 columns and 3 rows inside its 4 px padding.
 */
public class EditorControlTest {

	/**
	 * Modifier masks, 64 and 128, passed in the KeyEvent modifiers.
	 */
	private static final int SHIFT = 1 << 6, CTRL = 1 << 7;

	private String clipboard;
	private EditorControl editor;

	@Before
	public void setUp() {
		FixedWidthFont.install();
		AbstractView view = new AbstractView(800, 600) {
		};
		view.setClipboardManager(new ClipboardManager() {
			public void setContent(String content) {
				clipboard = content;
			}

			public String getContent() {
				return clipboard;
			}
		});
		editor = new EditorControl(view, "notes", new UIProperties(), new UIProperties());
		editor.setBounds(0, 0, 108, 58);
		// Called with no event; the keys below are then sent straight to the editor.
		editor.focusGained(null);
	}

	private void type(String s) {
		for (char c : s.toCharArray())
			editor.keyTyped(new KeyEvent(editor, 400, 0, 0, 0, c));
	}

	private void key(int code, int modifiers) {
		editor.keyPressed(new KeyEvent(editor, 401, 0, modifiers, code, '\uffff'));
	}

	@Test
	public void editsSelectsCutsPastesAndUndoes() {
		type("hello world");
		key(8, 0); // Backspace
		assertEquals("hello worl", editor.getText());

		key(36, 0); // Home
		for (int i = 0; i < 5; i++)
			key(39, SHIFT); // Shift-Right
		// Home and five Shift-Right select offsets 0 to 5, "hello"; Cut moves them into the
		// clipboard field.
		key(88, CTRL); // Cut
		assertEquals(" worl", editor.getText());
		assertEquals("hello", clipboard);

		key(35, 0); // End
		key(86, CTRL); // Paste
		key(10, 0); // Enter
		type("x");
		assertEquals(" worlhello\nx", editor.getText());

		// The caret sits after x; two Lefts put it just before the '\n'.
		key(37, 0); // Left, before x
		key(37, 0); // Left, before the line end
		key(127, 0); // Delete joins the lines
		assertEquals(" worlhellox", editor.getText());

		// Each edit is one undo step: the first three undo the Delete, the typed x and the Enter,
		// and the fourth undoes the paste.
		key(90, CTRL); // Undo, four times
		key(90, CTRL);
		key(90, CTRL);
		assertEquals(" worlhello", editor.getText());
		key(90, CTRL);
		assertEquals(" worl", editor.getText());
	}

	@Test
	public void wrapsWordsAndScrollsByLines() {
		List<String> changes = new ArrayList<String>();
		editor.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
		editor.setText("the quick brown fox jumps over the lazy dog");
		assertEquals(1, editor.getNumberLines());
		// Measured in characters: the sentence is 43 long.
		assertEquals(43, editor.getMaxWidth());

		// At 16 columns the wrapped lines are 16, 15 and 12 characters long.
		editor.setWordWrapMode(true);
		// "the quick brown " / "fox jumps over " / "the lazy dog"
		assertEquals(3, editor.getNumberLines());
		editor.setText("abcdefghijklmnopqrstuvwxyz\n\nend");
		// A word longer than the line is cut: 16 + 10 characters, an empty line, "end"
		assertEquals(4, editor.getNumberLines());
		assertTrue(changes.contains("numberLines"));

		key(35, CTRL); // Ctrl-End: the caret's line comes into view
		assertEquals(1, editor.getTopLine());
		assertTrue(changes.contains("topLine"));
		// Clamped to the last top line that still fills the rows: 4 lines - 3 rows = 1.
		editor.setTopLine(10);
		assertEquals(1, editor.getTopLine());
	}
}
