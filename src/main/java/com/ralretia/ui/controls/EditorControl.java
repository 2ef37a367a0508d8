/*
 * Multi-line text editor control that keeps its whole text in one buffer. Every change to the
 * text, the wrap mode, the size or the font goes through relayout, which rebuilds the line tables,
 * clamps the scroll position and reports the scroll properties. Edits go through replace, which
 * records an undo entry, moves the caret, drops the selection, scrolls the caret into view and
 * fires a text event. Keys and mouse drags move the caret and the selection, and painting reads
 * the line tables to draw the visible lines. The public mutators are synchronized on the editor,
 * which the mouse action also locks.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The multi-line editor behind TextAreaControl: the text with its caret, selection and undo
 * history, cut into lines at each '\n' and, in word wrap mode, wrapped to the zone width. It
 * scrolls by lines (topLine) and columns (XOffset) and reports its scroll state as property
 * changes named XOffset, maxWidth, visibleWidth, numberLines, topLine, screenColumns and
 * screenRows. Widths are counted in characters, as in TextFieldControl, whose keys and editing
 * conventions it follows; the clipboard is the view's ClipboardManager.
 */
public class EditorControl extends Control {

	/** Space between the zone edges and the text, in pixels. */
	static final int TEXT_PAD = 4;

	/** One edit, enough to undo it: text was removed at offset and inserted in its place. */
	private static class Edit {
		/**
		 * offset is where the edit began, removed is the text it took out, inserted is the text it
		 * put in, and caret is where the caret was before it. With these, undo can restore both
		 * the text and the caret.
		 */
		final int offset;
		final String removed;
		final String inserted;
		final int caret;

		Edit(int offset, String removed, String inserted, int caret) {
			this.offset = offset;
			this.removed = removed;
			this.inserted = inserted;
			this.caret = caret;
		}
	}

	/**
	 * The whole text, '\n' characters included; every offset in this class indexes into it.
	 */
	private final StringBuilder fBuffer = new StringBuilder();

	/**
	 * Line i shows the characters fLineStarts[i] to fLineEnds[i] (excluded); a '\n' ends a line
	 * and belongs to none.
	 */
	private int[] fLineStarts = { 0 };
	private int[] fLineEnds = { 0 };
	/**
	 * Number of entries in use in the two arrays, which may be longer. There is always at least
	 * one line, even for an empty text.
	 */
	private int fLineCount = 1;
	/**
	 * Length in characters of the longest line, not its width in pixels.
	 */
	private int fMaxWidth = 0;

	/**
	 * Offset of the caret, from 0 to the buffer length; the caret stands before the character at
	 * that offset.
	 */
	private int fCaret = 0;

	/**
	 * Selection anchor and moving end as character offsets, -1 when unset. The anchor may be after
	 * the end, so readers order them first.
	 */
	private int fSelectionStart = -1;
	private int fSelectionEnd = -1;

	/**
	 * First line shown and first column shown. Both are clamped by relayout and by the setters.
	 */
	private int fTopLine = 0;
	private int fXOffset = 0;
	/**
	 * These are used for the screen size only until the zone has a size.
	 */
	private int fRows = 25;
	private int fColumns = 80;

	private boolean fEditable = true;
	private boolean fInsert = true;
	private boolean fWordWrap = false;
	private final boolean fNaked;

	private Color fForeground;
	private Color fBackground;
	private Font<?> fFont;

	/**
	 * Newest edit first, and undo pops it. Only setText clears it.
	 */
	private final Deque<Edit> fUndo = new ArrayDeque<Edit>();
	/**
	 * Listeners are called on a copy, so a listener may remove itself while it is being told.
	 */
	private final Vector<TextListener> fTextListeners = new Vector<TextListener>();
	private final PropertyChangeSupport fChanges = new PropertyChangeSupport(this);

	/** The scroll properties as last reported to the listeners. */
	private final Map<String, Integer> fReported = new HashMap<String, Integer>();

	/**
	 * Reads naked, background (white), foreground (black), size or fontsize (12), style and font
	 * (a view font name, else "dialog"), under the name and then the type.
	 */
	public EditorControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fNaked = ui.getBoolean("naked", name, getType(), false);
		String background = ui.getPropertyOrDefault("background", name, getType());
		fBackground = background != null ? GraphicUtilities.getColor(background) : Color.white;
		String foreground = ui.getPropertyOrDefault("foreground", name, getType());
		fForeground = foreground != null ? GraphicUtilities.getColor(foreground) : Color.black;

		int size = ui.getInt("size", name, getType(), 12);
		// fontsize, when set, wins over size; with neither set, the size is 12.
		size = ui.getInt("fontsize", name, getType(), size);
		String styleName = ui.getPropertyOrDefault("style", name, getType());
		// Any style other than bold or italic, or no style at all, gives plain.
		int style = "bold".equalsIgnoreCase(styleName) ? Font.BOLD : "italic".equalsIgnoreCase(styleName) ? Font.ITALIC : Font.PLAIN;
		String face = ui.getPropertyOrDefault("font", name, getType());
		// A named face comes from the view; otherwise a dialog font is built. Either way,
		// deriveFont then gives the font the chosen style and size.
		Font<?> font = face != null ? fView.getFont(face) : Font.newFont("dialog", style, size);
		fFont = font.deriveFont(style, size);
	}

	/**
	 * "textarea", the type of the TextAreaControl it serves, unless name.type is set.
	 */
	public String getType() {
		return isTypeSet() ? super.getType() : "textarea";
	}

	/**
	 * Metrics of the current font, used for every width and height below.
	 */
	private FontMetrics metrics() {
		return getFontMetrics(getFont());
	}

	// ---------------------------------------------------------------- lines and scrolling

	/**
	 * Cuts the text into lines again, keeps the scroll position in range and reports what
	 * changed.
	 */
	private void relayout() {
		String text = fBuffer.toString();
		// The metrics and the wrap width are needed, and read, only in word wrap mode.
		FontMetrics fm = fWordWrap ? metrics() : null;
		int width = fWordWrap ? wrapWidth(fm) : 0;
		// The line tables are rebuilt from scratch: the arrays keep their size and are overwritten
		// from index 0.
		fLineCount = 0;
		fMaxWidth = 0;
		int pos = 0;
		while (true) {
			// Each pass handles one paragraph ended by '\n'. The text after the last '\n', even
			// when empty, still becomes a line, so "ab\n" gives the lines "ab" and "".
			int nl = text.indexOf('\n', pos);
			int end = nl < 0 ? text.length() : nl;
			int start = pos;
			// A wrapped line ends after the last space that fits, or inside a word longer than
			// the width. It takes at least one character.
			while (fWordWrap && fm.stringWidth(text.substring(start, end)) > width) {
				// fit grows while one more character still fits, so start..fit is the longest
				// prefix within the width, but never shorter than one character.
				int fit = start + 1;
				while (fit < end && fm.stringWidth(text.substring(start, fit + 1)) <= width) {
					fit++;
				}
				// The search for a space starts one character past fit, so a space that just
				// overflows can still end the line. It then walks back to just after the nearest
				// space.
				int brk = Math.min(fit + 1, end);
				while (brk > start + 1 && text.charAt(brk - 1) != ' ') {
					brk--;
				}
				// No space was found, so the word is cut at fit. For example, with room for 5
				// characters, "ab cdefgh" fits "ab cd", breaks after the space into "ab ", then
				// cuts "cdefg" and leaves "h".
				if (text.charAt(brk - 1) != ' ') {
					brk = fit;
				}
				addLine(start, brk);
				start = brk;
			}
			// The rest of the paragraph, or all of it when not wrapping, becomes the last line
			// before the '\n'.
			addLine(start, end);
			if (nl < 0) {
				break;
			}
			pos = nl + 1;
		}
		// These clamps keep topLine between 0 and lineCount less the screen rows, and XOffset
		// between 0 and maxWidth less the visible width. Both fall to 0 when the text fits.
		fTopLine = clamp(fTopLine, fLineCount - getScreenRows());
		fXOffset = clamp(fXOffset, fMaxWidth - getVisibleWidth());
		fireChanges();
	}

	private void addLine(int start, int end) {
		// The arrays double when full, so their length grows from 1 to 2, 4 and 8 as lines are
		// added.
		if (fLineCount == fLineStarts.length) {
			fLineStarts = Arrays.copyOf(fLineStarts, fLineCount * 2);
			fLineEnds = Arrays.copyOf(fLineEnds, fLineCount * 2);
		}
		fLineStarts[fLineCount] = start;
		fLineEnds[fLineCount] = end;
		fLineCount++;
		// Widths count characters, so the longest line decides maxWidth whatever the font.
		fMaxWidth = Math.max(fMaxWidth, end - start);
	}

	/**
	 * Bounds the value to 0..max, and 0 wins when max is negative: clamp(7, -2) gives 0.
	 */
	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	/**
	 * The zone width less the padding; before the zone is known, the configured columns.
	 */
	private int wrapWidth(FontMetrics fm) {
		// A 200-pixel zone wraps at 192 pixels; with no width yet, the width is 80 columns of 'a'.
		return fZone.width > 0 ? fZone.width - 2 * TEXT_PAD : fColumns * fm.charWidth('a');
	}

	private void report(String property, int value) {
		// The old value is the one last reported, or null the first time. PropertyChangeSupport
		// fires whenever the two differ, so the first report always goes out.
		Integer old = fReported.put(property, value);
		fChanges.firePropertyChange(property, old, Integer.valueOf(value));
	}

	/**
	 * Every scroll property is reported after each layout or scroll, but listeners only hear the
	 * ones that changed.
	 */
	private void fireChanges() {
		report("numberLines", getNumberLines());
		report("maxWidth", getMaxWidth());
		report("visibleWidth", getVisibleWidth());
		report("screenRows", getScreenRows());
		report("screenColumns", getScreenColumns());
		report("topLine", getTopLine());
		report("XOffset", getXOffset());
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		fChanges.addPropertyChangeListener(l);
	}

	/**
	 * The line showing the character at offset: a caret at a wrap point starts the next line.
	 */
	private int lineOf(int offset) {
		int line = fLineCount - 1;
		while (line > 0 && fLineStarts[line] > offset) {
			line--;
		}
		return line;
	}

	private String lineText(int line) {
		return fBuffer.substring(fLineStarts[line], fLineEnds[line]);
	}

	/**
	 * The offset at that column of that line, or the line's end when it is shorter.
	 */
	private int offsetAt(int line, int column) {
		// Out-of-range lines, such as after Page Up past the top, are pulled to the first or last
		// line, so the result is always a valid offset.
		line = clamp(line, fLineCount - 1);
		return fLineStarts[line] + Math.min(column, fLineEnds[line] - fLineStarts[line]);
	}

	/**
	 * The character boundary nearest to a point of the view.
	 */
	private int offsetAt(Point p) {
		FontMetrics fm = metrics();
		// The row under the point counts from topLine and is clamped, so a point below the text
		// picks the last line.
		int line = clamp(fTopLine + (p.y - fZone.y - TEXT_PAD) / fm.getHeight(), fLineCount - 1);
		String text = lineText(line);
		// x is moved into line coordinates by adding back the width of the XOffset columns
		// scrolled off the left edge.
		int x = p.x - fZone.x - TEXT_PAD + fm.stringWidth(text.substring(0, Math.min(fXOffset, text.length())));
		int column = 0;
		// A column is passed once the point is beyond the middle of its character, so a click on
		// the right half of a character puts the caret after it.
		while (column < text.length() && fm.stringWidth(text.substring(0, column + 1)) - fm.charWidth(text.charAt(column)) / 2 < x) {
			column++;
		}
		return fLineStarts[line] + column;
	}

	public int getNumberLines() {
		return fLineCount;
	}

	/**
	 * The longest line, in characters.
	 */
	public int getMaxWidth() {
		return fMaxWidth;
	}

	/**
	 * Lines that fit in the zone; before the zone is known, the configured rows.
	 */
	public int getScreenRows() {
		// For example, a 208-pixel zone with 16-pixel lines gives (208 - 8) / 16 = 12 rows.
		return fZone.height > 0 ? Math.max(1, (fZone.height - 2 * TEXT_PAD) / metrics().getHeight()) : fRows;
	}

	/**
	 * Columns of 'a' that fit in the zone; before the zone is known, the configured columns.
	 */
	public int getScreenColumns() {
		// A 208-pixel zone with an 'a' 8 pixels wide gives 25 columns.
		return fZone.width > 0 ? Math.max(1, (fZone.width - 2 * TEXT_PAD) / metrics().charWidth('a')) : fColumns;
	}

	/**
	 * The visible width in characters, the unit of XOffset and maxWidth.
	 */
	public int getVisibleWidth() {
		return getScreenColumns();
	}

	public int getTopLine() {
		return fTopLine;
	}

	/**
	 * Kept between 0 and the last line that still fills the screen.
	 */
	public synchronized void setTopLine(int line) {
		// With 30 lines and 12 rows, the top line ranges from 0 to 18.
		fTopLine = clamp(line, fLineCount - getScreenRows());
		fireChanges();
	}

	/**
	 * The first column shown.
	 */
	public int getXOffset() {
		return fXOffset;
	}

	public synchronized void setXOffset(int column) {
		// Columns are characters: with a longest line of 100 and 25 visible, XOffset stays between
		// 0 and 75.
		fXOffset = clamp(column, fMaxWidth - getVisibleWidth());
		fireChanges();
	}

	/**
	 * Scrolls so the moving end of the selection, or the caret, is on screen.
	 */
	public synchronized void jumpToSelection() {
		// The moving end is followed, so extending a selection keeps its growing edge in view.
		int target = fSelectionEnd != -1 ? fSelectionEnd : fCaret;
		int line = lineOf(target);
		int rows = getScreenRows();
		if (line < fTopLine) {
			fTopLine = line;
		} else if (line >= fTopLine + rows) {
			fTopLine = line - rows + 1;
		}
		// Horizontal scroll is left alone in word wrap mode, where setWordWrapMode has set XOffset
		// to 0.
		if (!fWordWrap) {
			int column = target - fLineStarts[line];
			int columns = getScreenColumns();
			if (column < fXOffset) {
				fXOffset = column;
			} else if (column > fXOffset + columns) {
				fXOffset = column - columns;
			}
		}
		fireChanges();
	}

	public boolean isWordWrapMode() {
		return fWordWrap;
	}

	/**
	 * Word wrap scrolls back to the first column.
	 */
	public synchronized void setWordWrapMode(boolean mode) {
		fWordWrap = mode;
		if (mode) {
			fXOffset = 0;
		}
		// relayout wraps or unwraps every line and clamps topLine against the new line count.
		relayout();
	}

	public int getRows() {
		return fRows;
	}

	public synchronized void setRows(int rows) {
		fRows = rows;
		// relayout clamps the top line again against the new row count.
		relayout();
	}

	public int getColumns() {
		return fColumns;
	}

	public synchronized void setColumns(int columns) {
		fColumns = columns;
		// Without a zone width, word wrap uses the column count, so the lines are wrapped again.
		relayout();
	}

	public synchronized void setBounds(int x, int y, int w, int h) {
		// A new zone changes the wrap width and the screen rows and columns, so the lines and
		// scroll limits are recomputed.
		super.setBounds(x, y, w, h);
		relayout();
	}

	public Font<?> getFont() {
		return fFont;
	}

	public synchronized void setFont(Font<?> font) {
		fFont = font;
		// Wrapping and screen sizes depend on the font's metrics, so the layout is redone.
		relayout();
	}

	// ---------------------------------------------------------------- text and editing

	public synchronized String getText() {
		return fBuffer.toString();
	}

	/**
	 * Puts the caret and the scroll position at the start, drops the selection and the undo
	 * history. No text event is fired.
	 */
	public synchronized void setText(String text) {
		fBuffer.setLength(0);
		fBuffer.append(text);
		fCaret = 0;
		fTopLine = 0;
		fXOffset = 0;
		unselect();
		// The old undo entries hold offsets into the old text, so they are dropped with it.
		fUndo.clear();
		relayout();
	}

	/**
	 * Adds text at the end; the caret stays where it is. It cannot be undone.
	 */
	public synchronized void append(String text) {
		// The caret, the selection and the undo entries stay valid, because text is only added
		// after them.
		fBuffer.append(text);
		relayout();
		fireText();
	}

	/**
	 * Replaces start..end with text as one undoable edit, and puts the caret after it.
	 */
	private void replace(int start, int end, String text) {
		// The entry is pushed before the buffer changes, because it needs the removed text and the
		// caret as they were.
		fUndo.push(new Edit(start, fBuffer.substring(start, end), text, fCaret));
		fBuffer.replace(start, end, text);
		// Typing "xy" over the range 3..5 leaves the caret at 5.
		fCaret = start + text.length();
		unselect();
		// The layout is rebuilt before jumpToSelection, which needs the new line tables to find
		// the caret's line.
		relayout();
		jumpToSelection();
		fireText();
	}

	/**
	 * Takes back the last edit and puts the caret where it was before it.
	 */
	public synchronized void undo() {
		Edit edit = fUndo.poll();
		if (edit != null) {
			// The inserted text sits at offset, so putting the removed text back over
			// offset..offset+inserted length restores the buffer. Undoing an insert of "ab" at 3
			// replaces 3..5 with the empty removed text.
			fBuffer.replace(edit.offset, edit.offset + edit.inserted.length(), edit.removed);
			fCaret = edit.caret;
			unselect();
			relayout();
			jumpToSelection();
			fireText();
		}
	}

	private boolean hasSelection() {
		// A selection needs both ends set and different; an empty one counts as none.
		return fSelectionStart != -1 && fSelectionEnd != -1 && fSelectionStart != fSelectionEnd;
	}

	private void unselect() {
		fSelectionStart = -1;
		fSelectionEnd = -1;
	}

	public synchronized String getSelectedText() {
		if (!hasSelection()) {
			return "";
		}
		return fBuffer.substring(Math.min(fSelectionStart, fSelectionEnd), Math.max(fSelectionStart, fSelectionEnd));
	}

	/**
	 * The caret is not moved.
	 */
	public synchronized void selectAll() {
		// The selection runs from 0 to the end. Because the anchor is set, a following move with
		// Shift keeps it at 0 and moves only the end.
		fSelectionStart = 0;
		fSelectionEnd = fBuffer.length();
	}

	/**
	 * Without a selection nothing happens and no text event is fired.
	 */
	public synchronized void deleteSelectedText() {
		if (hasSelection()) {
			replace(Math.min(fSelectionStart, fSelectionEnd), Math.max(fSelectionStart, fSelectionEnd), "");
		}
	}

	/**
	 * Replaces the selection, or inserts at the caret.
	 */
	private void insert(String text) {
		if (hasSelection()) {
			replace(Math.min(fSelectionStart, fSelectionEnd), Math.max(fSelectionStart, fSelectionEnd), text);
		} else {
			replace(fCaret, fCaret, text);
		}
	}

	/**
	 * Copies the selection to the view's clipboard.
	 */
	public synchronized void copy() {
		ClipboardManager clipboard = fView.getClipboardManager();
		if (clipboard != null && hasSelection()) {
			clipboard.setContent(getSelectedText());
		}
	}

	public synchronized void cut() {
		// copy runs first, so the text reaches the clipboard before it is deleted.
		if (isEnabled() && fEditable && hasSelection()) {
			copy();
			deleteSelectedText();
		}
	}

	/**
	 * Replaces the selection with the clipboard's text; "\r\n" line ends become "\n".
	 */
	public synchronized void paste() {
		ClipboardManager clipboard = fView.getClipboardManager();
		if (!isEnabled() || !fEditable || clipboard == null) {
			return;
		}
		String content = clipboard.getContent();
		if (content != null) {
			// The pasted text goes through insert, so it is one undoable edit and fires one text
			// event.
			insert(content.replace("\r\n", "\n"));
		}
	}

	public boolean isEditable() {
		return fEditable;
	}

	/**
	 * A read-only editor still allows moving, selecting and copying; only the editing paths check
	 * this flag.
	 */
	public synchronized void setEditable(boolean editable) {
		fEditable = editable;
	}

	/**
	 * False is overwrite mode: a typed character replaces the one after the caret, except a line
	 * end.
	 */
	public synchronized void setInsertMode(boolean insert) {
		fInsert = insert;
	}

	/**
	 * Moves the caret to that column of its line.
	 */
	public synchronized void setCursorX(int column) {
		// Neither cursor setter extends the selection; both drop it.
		moveCaret(offsetAt(lineOf(fCaret), column), false);
	}

	/**
	 * Moves the caret to that line, keeping its column where the line is long enough.
	 */
	public synchronized void setCursorY(int line) {
		int current = lineOf(fCaret);
		// The column is the caret's distance from its line start, so moving from column 7 to a
		// 4-character line lands at that line's end, column 4.
		moveCaret(offsetAt(line, fCaret - fLineStarts[current]), false);
	}

	/**
	 * With extend, the selection runs from where it was anchored (or from the caret) to the new
	 * caret; otherwise the selection is dropped.
	 */
	private void moveCaret(int offset, boolean extend) {
		if (extend) {
			// The first extending move anchors at the old caret; later ones keep that anchor and
			// move only the end.
			if (fSelectionStart == -1) {
				fSelectionStart = fCaret;
			}
			fCaret = offset;
			fSelectionEnd = offset;
		} else {
			unselect();
			fCaret = offset;
		}
		jumpToSelection();
	}

	public synchronized void addTextListener(TextListener l) {
		fTextListeners.addElement(l);
	}

	public synchronized void removeTextListener(TextListener l) {
		fTextListeners.removeElement(l);
	}

	@SuppressWarnings("unchecked")
	private void fireText() {
		TextEvent event = new TextEvent(this, 0);
		for (TextListener l : (Vector<TextListener>) fTextListeners.clone()) {
			l.textValueChanged(event);
		}
	}

	// ---------------------------------------------------------------- keyboard and mouse

	/**
	 * Ctrl (or Meta) with C, X, V, Z and A copies, cuts, pastes, undoes and selects all. Arrows,
	 * Home and End (with Ctrl: text start and end) and Page Up/Down move the caret, extending the
	 * selection with Shift. Enter, Backspace and Delete edit; Insert toggles overwrite mode, with
	 * Ctrl it copies and with Shift it pastes.
	 */
	public void keyPressed(KeyEvent e) {
		if (!isEnabled() || !hasFocus()) {
			return;
		}
		// The lock is taken after the checks. The synchronized methods called inside take it
		// again, which Java monitors allow.
		synchronized (this) {
			boolean command = e.isControlDown() || e.isMetaDown();
			boolean shift = e.isShiftDown();
			// line and column are read once, before the switch, and used by the vertical moves and
			// Home and End.
			int line = lineOf(fCaret);
			int column = fCaret - fLineStarts[line];
			switch (e.getKeyCode()) {
			case java.awt.event.KeyEvent.VK_C:
				if (command)
					copy();
				break;
			case java.awt.event.KeyEvent.VK_X:
				if (command)
					cut();
				break;
			case java.awt.event.KeyEvent.VK_V:
				if (command)
					paste();
				break;
			case java.awt.event.KeyEvent.VK_Z:
				// Undo checks editable here; undo() itself does not.
				if (command && fEditable)
					undo();
				break;
			case java.awt.event.KeyEvent.VK_A:
				if (command)
					selectAll();
				break;
			case java.awt.event.KeyEvent.VK_ENTER:
				if (fEditable)
					insert("\n");
				// Enter is the only key here that is marked consumed, whether or not the editor is
				// editable.
				e.consume();
				break;
			case java.awt.event.KeyEvent.VK_BACK_SPACE:
				// Backspace at offset 0 with no selection does nothing.
				if (fEditable) {
					if (hasSelection())
						deleteSelectedText();
					else if (fCaret > 0)
						replace(fCaret - 1, fCaret, "");
				}
				break;
			case java.awt.event.KeyEvent.VK_DELETE:
				// Ctrl+Delete cuts, like Ctrl+X.
				if (command)
					cut();
				else if (fEditable) {
					if (hasSelection())
						deleteSelectedText();
					else if (fCaret < fBuffer.length())
						replace(fCaret, fCaret + 1, "");
				}
				break;
			case java.awt.event.KeyEvent.VK_INSERT:
				if (command)
					copy();
				else if (shift)
					paste();
				else if (fEditable)
					fInsert = !fInsert;
				break;
			case java.awt.event.KeyEvent.VK_LEFT:
				moveCaret(Math.max(0, fCaret - 1), shift);
				break;
			case java.awt.event.KeyEvent.VK_RIGHT:
				moveCaret(Math.min(fBuffer.length(), fCaret + 1), shift);
				break;
			case java.awt.event.KeyEvent.VK_UP:
				// Up on the first line and Down on the last keep the caret in place. Otherwise the
				// column is kept, or cut to the end of a shorter line.
				moveCaret(line > 0 ? offsetAt(line - 1, column) : fCaret, shift);
				break;
			case java.awt.event.KeyEvent.VK_DOWN:
				moveCaret(line < fLineCount - 1 ? offsetAt(line + 1, column) : fCaret, shift);
				break;
			case java.awt.event.KeyEvent.VK_PAGE_UP:
				moveCaret(offsetAt(line - getScreenRows(), column), shift);
				break;
			case java.awt.event.KeyEvent.VK_PAGE_DOWN:
				moveCaret(offsetAt(line + getScreenRows(), column), shift);
				break;
			case java.awt.event.KeyEvent.VK_HOME:
				// Ctrl+Home goes to offset 0, and Home to the start of the caret's line, whether
				// that line is wrapped or not.
				moveCaret(command ? 0 : fLineStarts[line], shift);
				break;
			case java.awt.event.KeyEvent.VK_END:
				moveCaret(command ? fBuffer.length() : fLineEnds[line], shift);
				break;
			}
		}
	}

	/**
	 * Inserts a typed character in place of the selection. Undefined and control characters and
	 * keys with a modifier other than Shift are ignored, as in TextFieldControl.
	 */
	public void keyTyped(KeyEvent e) {
		if (!isEnabled() || !hasFocus()) {
			return;
		}
		char c = e.getKeyChar();
		// Enter, Backspace and the other characters below 32 are left to keyPressed. On a
		// read-only editor, every typed character is dropped.
		if (c == '\uffff' || e.isMetaDown() || e.isAltDown() || e.isControlDown() || c < 32 || c == 0x7f || !fEditable) {
			return;
		}
		synchronized (this) {
			// Overwrite replaces one character but never a '\n', so typing at a line's end inserts
			// rather than joining lines. A selection is always replaced as a whole.
			if (!fInsert && !hasSelection() && fCaret < fBuffer.length() && fBuffer.charAt(fCaret) != '\n') {
				replace(fCaret, fCaret + 1, String.valueOf(c));
			} else {
				insert(String.valueOf(c));
			}
		}
	}

	/**
	 * A press places the caret and gives the focus to the control of the same name in the view
	 * (the TextAreaControl this editor serves), or to the editor when there is none; dragging
	 * selects, scrolling one line per event past the top or bottom edge.
	 */
	protected class EditorMouseAction implements View.MouseAction {
		public boolean begin(MouseEvent e, Point p) {
			if (!isEnabled())
				return false;
			Control owner = fView.getControlByName(getName());
			fView.setFocus(owner != null ? owner : EditorControl.this);
			synchronized (EditorControl.this) {
				// A press drops any selection and anchors a new one at the caret. Its end stays
				// unset, so hasSelection is false until a drag.
				unselect();
				fCaret = offsetAt(e.getPoint());
				fSelectionStart = fCaret;
			}
			return true;
		}

		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			if (!isEnabled())
				return false;
			synchronized (EditorControl.this) {
				// A drag above or below the zone scrolls one line per event, and the caret then
				// follows the point into the newly shown line.
				if (e.getY() < fZone.y)
					setTopLine(fTopLine - 1);
				else if (e.getY() > fZone.y + fZone.height)
					setTopLine(fTopLine + 1);
				fCaret = offsetAt(e.getPoint());
				fSelectionEnd = fCaret;
			}
			return true;
		}

		public boolean end(MouseEvent e, Point p) {
			synchronized (EditorControl.this) {
				// A press with no drag, or a drag back to its start, leaves no real selection, so
				// both ends are cleared.
				if (!hasSelection())
					unselect();
			}
			return true;
		}

		public void done(MouseEvent e) {
		}

		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
			// Only a display value of 1 repaints the editor; other values draw nothing.
			if (display == 1) {
				paint(g.getGraphics());
			}
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return fView.registerMouseAction(new EditorMouseAction(), e);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	// ---------------------------------------------------------------- painting

	public void paint(GraphicContext g) {
		if (isVisible()) {
			// drawComponent draws from 0,0 and relies on this context starting at the zone's
			// corner. The finally disposes of the context even if drawing throws.
			GraphicContext gg = g.create(fZone.x, fZone.y, fZone.width, fZone.height);
			try {
				drawComponent(gg);
			} finally {
				gg.dispose();
			}
			drawDebug(g);
		}
	}

	/**
	 * Background (grey when not editable), selection, the visible lines shifted left by XOffset
	 * columns, the caret while focused (a bar, or an underline in overwrite mode) and a frame.
	 * Naked editors draw neither background nor frame.
	 */
	private synchronized void drawComponent(GraphicContext g) {
		g.setFont(getFont());
		FontMetrics fm = metrics();
		int lineHeight = fm.getHeight();
		if (!fNaked) {
			g.setColor(fEditable ? fBackground : Color.gray);
			g.fillRect(0, 0, fZone.width, fZone.height);
		}
		// Without a selection both of these are -1, and they are never used, because every use
		// checks hasSelection first.
		int low = Math.min(fSelectionStart, fSelectionEnd);
		int high = Math.max(fSelectionStart, fSelectionEnd);
		int caretLine = lineOf(fCaret);
		// Only the lines from topLine to one screen later, or to the last line, are drawn.
		int last = Math.min(fLineCount, fTopLine + getScreenRows());
		for (int line = fTopLine; line < last; line++) {
			String text = lineText(line);
			int top = TEXT_PAD + (line - fTopLine) * lineHeight;
			// Scrolled-off columns are drawn left of the edge: with XOffset 3, the line starts
			// three characters' width left of the padding.
			int x = TEXT_PAD - fm.stringWidth(text.substring(0, Math.min(fXOffset, text.length())));
			if (hasSelection()) {
				// The selection is cut to this line, and from and to are columns within it. A line
				// the selection misses gives from >= to, so nothing is filled.
				int from = Math.max(low, fLineStarts[line]) - fLineStarts[line];
				int to = Math.min(high, fLineEnds[line]) - fLineStarts[line];
				if (from < to) {
					int left = x + fm.stringWidth(text.substring(0, from));
					g.setColor(Color.lightGray);
					g.fillRect(left, top, x + fm.stringWidth(text.substring(0, to)) - left, lineHeight);
				}
			}
			g.setColor(isEnabled() ? fForeground : Color.lightGray);
			g.drawString(text, x, top + fm.getAscent());
			if (line == caretLine && hasFocus()) {
				// The caret's column on its line gives its x. A caret at a wrap point belongs to
				// the next line, as lineOf decides.
				int cx = x + fm.stringWidth(text.substring(0, fCaret - fLineStarts[line]));
				if (fInsert)
					g.drawLine(cx, top, cx, top + lineHeight - 1);
				else
					g.drawLine(cx, top + lineHeight - 1, cx + fm.charWidth('a'), top + lineHeight - 1);
			}
		}
		if (!fNaked) {
			g.setColor(Color.black);
			g.drawRect(0, 0, fZone.width - 1, fZone.height - 1);
		}
	}

	// ---------------------------------------------------------------- colours

	public Color getForeground() {
		return fForeground;
	}

	public void setForeground(Color c) {
		fForeground = c;
	}

	/**
	 * The constructor sets both colours, so this is true unless null is set later.
	 */
	public boolean isForegroundSet() {
		return fForeground != null;
	}

	public Color getBackground() {
		return fBackground;
	}

	public void setBackground(Color c) {
		fBackground = c;
	}

	public boolean isBackgroundSet() {
		return fBackground != null;
	}
}
