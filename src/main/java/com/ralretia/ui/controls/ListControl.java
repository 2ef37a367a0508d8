/*
 * Shows a scrollable table whose column count, headers, widths, width percentages, orientations
 * and colors come from UI properties. Each column keeps its cell strings and cell colors in
 * parallel vectors indexed by row. getRowSplitter breaks each row into per-column display lines,
 * and vecRowSplitter caches those lines until invalidateWrapping clears it. paint and
 * computeNrOfLines fill that cache and record how many lines each row takes, which scrolling and
 * hit testing then read. A ScrollbarControl, looked up by name on first paint, moves
 * iFirstVisibleLine; mouse actions select rows, drag column separators and send item and action
 * events to listeners.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.EventListenerList;
import com.ralretia.gamelib.event.ItemEvent;
import com.ralretia.gamelib.event.ItemListener;
import com.ralretia.gamelib.event.ItemSelectable;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.CursorManager;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.Arrays;
import java.util.EventListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListControl extends Control implements ItemSelectable, AdjustmentListener {

  /**
   * One Vector per column. Element r of every vector belongs to row r, so all columns must keep
   * the same size; getNrOfRows reads only column 0. vecColor holds a parallel Color for each cell.
   */
  private Vector[] vecContent;
  private Vector[] vecColor;

  /**
   * Stays null until paint finds the control named by fScrollbarName; paint draws nothing while
   * that lookup fails.
   */
  private ScrollbarControl scbBar;

  private int iNrOfColumns;
  /**
   * Row index, or -1 for no selection.
   */
  private int iSelectedRow;
  /**
   * Total display lines after wrapping, which can exceed the row count. paint and scrollTo set it,
   * and removeAllRows resets it to 0.
   */
  private int iNrOfLines;
  /**
   * Counted in display lines, not rows, so a row that wraps to three lines moves this value by
   * three.
   */
  private int iFirstVisibleLine;

  /**
   * Pixel width per column; their sum is the preferred width. setBounds sets it to null when
   * percentages are in use, and invalidateWrapping then rebuilds it.
   */
  private int iColumnWidth[];

  /**
   * Each entry is LEFT, RIGHT, FLOW or CENTER and picks both the truncation in getFormatedText and
   * the text position in paint.
   */
  private int iColumnOrientation[];

  private String strColumnHeader[];

  private boolean bSelectable;
  private boolean bFocus;
  private final boolean bEnabled;
  private final boolean bScrollToEndFlag;
  private int iColumnDraggedX;
  /**
   * Separator index from getColumnSeparator, or -1 when the mouse is over none.
   */
  private int iDraggedColumnSeparator;
  /**
   * mouseMoved switches this to MOUSE_DRAGGING while the cursor is over a separator; begin then
   * skips row selection and done skips item events.
   */
  private int iMouseStatus;

  /**
   * Rebuilt on every paint or computeNrOfLines. Rows taking 2, 1 and 3 lines give per-row {2,1,3}
   * and until-row {0,2,3}, for 6 lines in total.
   */
  private int iNrOfLinesPerRow[];
  private int iNrOfLinesUntilRow[];

  private Color fHeaderColor;
  private Color foreground;
  private Color background;

  /**
   * Read from the "<name>.scrollbar" property.
   */
  private final String fScrollbarName;

  /**
   * Padding above and below the text in each line, added twice to the font height.
   */
  private static final int VERTICAL_CELL_SPACING = 2;

  /**
   * Padding on each side of a cell; it is removed twice from the column width to get the usable
   * text width.
   */
  private static final int HORIZONTAL_CELL_SPACING = 4;

  /**
   * getWrappedText and getCellTextSplitter measure with this font; setFont keeps it equal to
   * fFont.
   */
  private Font DEFAULT_FONT = Font.newFont("Courier", Font.PLAIN, 12);
  private static final int MINIMUM_COLUMNWIDTH = 50;
  private static final Color DEFAULT_COLOR = Color.black;
  public static final int LEFT = 0;

  public static final int RIGHT = 1;

  public static final int FLOW = 2;
  public static final int CENTER = 3;
  private static final int MOUSE_DEFAULT = 0;
  private static final int MOUSE_DRAGGING = 1;
  /**
   * At zero, every width check against getSize().width - SCROLLBAR_WIDTH compares with the full
   * zone width.
   */
  private static final int SCROLLBAR_WIDTH = 0;

  /**
   * For each row, a String[column][line] from getRowSplitter; null means it must be rebuilt on the
   * next paint or computeNrOfLines.
   */
  private Vector vecRowSplitter = null;

  private Font fFont = Font.newFont("Courier", Font.PLAIN, 12);

  private Font fHeaderFont = Font.newFont("Courier", Font.PLAIN, 12);

  private Color fSelectionBackground = Color.gray;

  private Color fSelectionForeground = Color.white;

  private Color fLineColor = Color.black;

  private boolean fBorder = false;

  /**
   * Set when the "<name>.naked" property exists. paint then skips the background fill, the header
   * band and the outer frame.
   */
  private boolean fNaked;

  /**
   * True when no column header was configured; line positions then lose their one-line header
   * offset.
   */
  private boolean fNoHeader;

  EventListenerList listeners = new EventListenerList();

  /**
   * Fractions of the zone width. For example 0.25 in a 400 px zone gives a 100 px column, derived
   * in invalidateWrapping.
   */
  private double iColumnPercents[];

  public ListControl(View father, String name, UIProperties ui, UIProperties text) {
    super(father, name, ui, text);
    // Integer.parseInt throws NumberFormatException when the property is missing or not numeric.
    int iNrOfColumnsParam = Integer.parseInt(ui.getProperty(name + ".nbcolumns"));

    fScrollbarName = ui.getProperty(fName + ".scrollbar");

    // Stores at least one column and builds empty vectors with default headers, FLOW orientation
    // and minimum widths. Nothing is kept, since no earlier arrays exist.
    setNrOfColumns(Math.max(iNrOfColumnsParam, 1), false);

    boolean hasHeader = false;
    boolean hasSize = false;
    boolean hasPercent = false;
    boolean hasOrientation = false;
    // Each of these arrays is applied only if some column sets its property, and then applied
    // whole, so unset entries keep their zero value or an empty header.
    String[] headers = new String[iNrOfColumnsParam];
    Arrays.fill(headers, "");
    int[] sizes = new int[iNrOfColumnsParam];
    double[] percent = new double[iNrOfColumnsParam];
    int[] orientations = new int[iNrOfColumnsParam];
    for (int i = 0; i < iNrOfColumnsParam; i++) {
      if (ui.getProperty(name + ".header." + i) != null) {
        // The property value is a key, resolved to display text through fStrings.
        headers[i] = fStrings.getString(ui.getProperty(name + ".header." + i));
        hasHeader = true;
      }
      if (ui.getProperty(name + ".colwidth." + i) != null) {
        sizes[i] = Integer.parseInt(ui.getProperty(name + ".colwidth." + i));
        hasSize = true;
      }
      if (ui.getProperty(name + ".colwidthp." + i) != null) {
        percent[i] = Double.parseDouble(ui.getProperty(name + ".colwidthp." + i));
        hasPercent = true;
      }
      if (ui.getProperty(name + ".orientation." + i) != null) {
        String ori = ui.getProperty(name + ".orientation." + i);
        // An unrecognised value leaves the entry at 0, which is LEFT, yet still marks orientations
        // as configured.
        if (ori.equalsIgnoreCase("LEFT")) {
          orientations[i] = LEFT;
        } else if (ori.equalsIgnoreCase("RIGHT")) {
          orientations[i] = RIGHT;
        } else if (ori.equalsIgnoreCase("FLOW")) {
          orientations[i] = FLOW;
        } else if (ori.equalsIgnoreCase("CENTER")) {
          orientations[i] = CENTER;
        }
        hasOrientation = true;
      }
    }

    if (ui.getProperty(name + ".background") != null) {
      background = GraphicUtilities.getColor(ui, name + ".background");
    }
    if (ui.getProperty(name + ".foreground") != null) {
      foreground = GraphicUtilities.getColor(ui, name + ".foreground");
    }

    if (ui.getProperty(name + ".headercolor") != null) {
      fHeaderColor = GraphicUtilities.getColor(ui, name + ".headercolor");
    }

    if (ui.getProperty(name + ".naked") != null) {
      fNaked = true;
    }

    fBorder = ui.getBoolean("border", name, "list");

    if (ui.getProperty(name + ".selection_background") != null) {
      fSelectionBackground = GraphicUtilities.getColor(ui, name + ".selection_background");
    }

    if (ui.getProperty(name + ".selection_foreground") != null) {
      fSelectionForeground = GraphicUtilities.getColor(ui, name + ".selection_foreground");
    }

    if (ui.getProperty(name + ".line_color") != null) {
      fLineColor = GraphicUtilities.getColor(ui, name + ".line_color");
    }

    iFirstVisibleLine = 0;
    bSelectable = true;
    bEnabled = true;
    bScrollToEndFlag = false;
    // No row is selected at start.
    iSelectedRow = -1;

    // Without any header property the control draws no header line and places rows from the top
    // edge.
    if (hasHeader) {
      setColumnHeaders(headers);
    } else {
      fNoHeader = true;
    }
    if (hasSize) {
      setColumnWidths(sizes);
    }
    // Percentages are applied after fixed sizes, but invalidateWrapping converts them only when
    // iColumnWidth is null. Fixed or default widths therefore hold until setBounds clears them.
    if (hasPercent) {
      setColumnPercents(percent);
    }
    if (hasOrientation) {
      setColumnOrientations(orientations);
    }

    invalidateWrapping();

  }

  @Override
  public String getType() {
    return "ButtonControl";
  }

  /**
   * Whole lines that fit in the zone height, less one for the header. With height 100 and line
   * height 18 this is 5, or 4 with a header.
   */
  public int getNrOfVisibleLines() {
    getSize();
    int iNrOfVisibleLines = fZone.height / getLineHeight(fFont) + (fNoHeader ? 0 : -1);

    int iPixelsLeft = fZone.height % getLineHeight(fFont);

    return iNrOfVisibleLines;
  }

  public void setNrOfColumns(int iNrOfColumnsParam) {
    setNrOfColumns(iNrOfColumnsParam, true);
  }

  /**
   * Builds every per-column array again at the new length. With bKeepOldSettings, columns below
   * the old count keep their content, colors, header, orientation and width; other columns start
   * empty with a "" header, FLOW orientation and MINIMUM_COLUMNWIDTH. Shrinking drops the trailing
   * columns.
   */
  private void setNrOfColumns(int iNrOfColumnsParam, boolean bKeepOldSettings) {

    Vector[] vecContentOld = vecContent;
    Vector[] vecColorOld = vecColor;
    String[] strColumnHeaderOld = strColumnHeader;
    int[] iColumnOrientationOld = iColumnOrientation;
    int[] iColumnWidthOld = iColumnWidth;

    vecContent
            = new Vector[iNrOfColumnsParam];
    vecColor
            = new Vector[iNrOfColumnsParam];

    strColumnHeader = new String[iNrOfColumnsParam];

    iColumnOrientation = new int[iNrOfColumnsParam];

    iColumnWidth = new int[iNrOfColumnsParam];

    for (int i = 0; i < iNrOfColumnsParam; i++) {
      if (bKeepOldSettings && (i < iNrOfColumns)) {
        vecContent[i] = vecContentOld[i];
        vecColor[i] = vecColorOld[i];
        strColumnHeader[i] = strColumnHeaderOld[i];
        iColumnOrientation[i] = iColumnOrientationOld[i];
        iColumnWidth[i] = iColumnWidthOld[i];
      } else {
        vecContent[i] = new Vector();
        vecColor[i] = new Vector();
        strColumnHeader[i] = "";
        iColumnOrientation[i] = ListControl.FLOW;
        iColumnWidth[i] = MINIMUM_COLUMNWIDTH;
      }
    }

    iNrOfColumns = iNrOfColumnsParam;

    invalidateWrapping();

  }

  public void setColumnHeaders(String[] strColumnHeaderParam) {

    // A length mismatch is ignored silently. The array reference is stored, not copied, so later
    // changes by the caller show through.
    if (strColumnHeaderParam.length == iNrOfColumns) {
      strColumnHeader = strColumnHeaderParam;
    }

  }

  public void setColumnWidths(int[] iColumnWidthParam) {
    // A length mismatch leaves the widths unchanged, but the wrapping cache is cleared either way.
    if (iColumnWidthParam.length == iNrOfColumns) {
      iColumnWidth = iColumnWidthParam;
    }
    invalidateWrapping();
  }

  public void setColumnPercents(double[] iColumnPercentsParam) {
    // The stored fractions become widths only after setBounds nulls iColumnWidth.
    if (iColumnPercentsParam.length == iNrOfColumns) {
      iColumnPercents = iColumnPercentsParam;
    }
    invalidateWrapping();
  }

  public void setColumnHeader(int iColumnIndex, String strColumnHeaderParam) {

    if ((iColumnIndex >= 0) && (iColumnIndex < iNrOfColumns)) {
      strColumnHeader[iColumnIndex] = strColumnHeaderParam;
    }

  }

  public void setColumnWidth(int iColumnIndex, int iColumnWidthParam) {

    // An out-of-range index is ignored, but the wrapping cache is still cleared.
    if ((iColumnIndex >= 0) && (iColumnIndex < iNrOfColumns)) {
      iColumnWidth[iColumnIndex] = iColumnWidthParam;
    }
    invalidateWrapping();
  }

  public void setColumnOrientations(int[] iColumnOrientationParam) {

    if (iColumnOrientationParam.length == iNrOfColumns) {
      iColumnOrientation = iColumnOrientationParam;
    }

    invalidateWrapping();
  }

  /**
   * Empties every content column, drops the selection and forces the next scrollTo to recount
   * lines.
   */
  public synchronized void removeAllRows() {
    for (int i = 0; i < iNrOfColumns; i++) {
      vecContent[i] = new Vector();
    }
    iNrOfLines = 0;
    iSelectedRow = -1;
    invalidateWrapping();
  }

  public synchronized int getFirstVisibleRow() {
    return iFirstVisibleLine;
  }

  public synchronized void addRow(String[] strRowParam) {
    // Appends by inserting at the current row count.
    insertRowAt(strRowParam, vecContent[0].size());
  }

  public synchronized void insertRowAt(String[] strRowParam,
          int iRowIndex) {
    // Rows whose string count differs from the column count, or whose index lies outside 0..row
    // count, are ignored. Every new cell takes the current foreground color.
    if (strRowParam.length == iNrOfColumns) {
      if ((iRowIndex >= 0) && (iRowIndex <= vecContent[0].size())) {
        for (int i = 0; i < iNrOfColumns; i++) {
          vecContent[i].insertElementAt(strRowParam[i], iRowIndex);
          vecColor[i].insertElementAt(foreground, iRowIndex);
        }
        invalidateWrapping();
      }
    }
  }

  public synchronized void removeRowAt(int iRowIndex) {
    if (iRowIndex >= 0 && iRowIndex < vecContent[0].size()) {
      for (int i = 0; i < iNrOfColumns; i++) {
        vecContent[i].removeElementAt(iRowIndex);
        vecColor[i].removeElementAt(iRowIndex);
      }
      // If the removed row was selected, selection moves up one: removing selected row 3 leaves
      // row 2 selected. Removing row 0 keeps row 0 selected while rows remain, and the selection
      // becomes -1 when the list empties.
      if (iRowIndex == iSelectedRow) {
        if (getNrOfRows() > 0) {
          if (iRowIndex > 0) {
            iSelectedRow--;
          } else {
            iSelectedRow = 0;
          }
        } else {
          iSelectedRow = -1;
        }
      }
      invalidateWrapping();
    }
  }

  /**
   * Only stores the index; it fires no item event and requests no repaint. Indices outside the
   * rows are ignored.
   */
  public void select(int row) {
    if (row < 0) {
      return;
    }
    if (row >= getNrOfRows()) {
      return;
    }
    if (iSelectedRow != row) {
      iSelectedRow = row;
    }
  }

  public void deselect(int row) {
    if (row < 0) {
      return;
    }
    if (row >= getNrOfRows()) {
      return;
    }
    // Clears the selection only when the given row is the selected one.
    if (iSelectedRow == row) {
      iSelectedRow = -1;
    }
  }

  public int getNrOfRows() {
    return vecContent[0].size();
  }

  public int getSelectedRow() {
    // Reports -1 while selection is disabled, even if an index is stored.
    return bSelectable ? iSelectedRow : -1;
  }

  public void setSelectable(boolean bSelectableParam) {
    bSelectable = bSelectableParam;
  }

  public void setCellColor(int iColumnParam, int iRowParam, Color colorParam) {
    // Only the upper bounds are checked here.
    if ((iColumnParam < iNrOfColumns) && (iRowParam < getNrOfRows())) {
      vecColor[iColumnParam].setElementAt(colorParam, iRowParam);
    }
  }

  /**
   * Works only while visible. It selects the last row when selection is enabled, then asks for the
   * line that puts the last lines at the bottom; scrollTo clamps that value.
   */
  public void scrollToEnd() {
    if (fVisible) {
      if (bSelectable) {
        iSelectedRow = getNrOfRows() - 1;
      }
      scrollTo(iNrOfLines - getNrOfVisibleLines());
    }
  }

  private Dimension getCalculatedSize() {
    return new Dimension(getPreferredWidth(),
            getPreferredHeight());
  }

  private int getPreferredWidth() {
    int iWidth = 0;
    for (int i = 0; i < iNrOfColumns; i++) {
      iWidth += iColumnWidth[i];
    }
    // The sum of the column widths, with no padding.
    return iWidth + SCROLLBAR_WIDTH;
  }

  public int getLineHeight() {
    return getLineHeight(fFont);
  }

  public int getLineHeight(Font font) {
    FontMetrics fontMetrics = getFontMetrics(font);
    // Ascent plus descent plus padding above and below; ascent 10 and descent 3 give 17.
    return (fontMetrics.getAscent() + fontMetrics.getDescent())
            + VERTICAL_CELL_SPACING * 2;
  }

  private int getPreferredHeight() {
    // Counts one line per row and ignores wrapping, plus one header line.
    return getLineHeight(fFont) * getNrOfRows() + getLineHeight(fHeaderFont);
  }

  private Point getRightTextPosition(int iColumnIndex,
          int iLineIndex, String strText) {
    return getRightTextPosition(iColumnIndex, iLineIndex, strText, fFont);
  }

  private Point getCenterTextPosition(int iColumnIndex,
          int iLineIndex, String strText) {
    return getCenterTextPosition(iColumnIndex, iLineIndex, strText, fFont);
  }

  private Point getCenterTextPosition(int iColumnIndex,
          int iLineIndex, String strText, Font font) {
    // Adds half of the space the text leaves free in the padded cell. With a 100 px column, 4 px
    // padding and 40 px text the offset is (92 - 40) / 2 = 26.
    Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);

    return new Point(pntPosition.x
            + ((iColumnWidth[iColumnIndex] - HORIZONTAL_CELL_SPACING * 2)
            - getFontMetrics(font).stringWidth(strText)) / 2,
            pntPosition.y);

  }

  private Point getRightTextPosition(int iColumnIndex,
          int iLineIndex, String strText, Font font) {
    Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);

    // Adds all of the free space, so the text ends at the right padding; the same numbers give 52.
    return new Point(pntPosition.x
            + ((iColumnWidth[iColumnIndex] - HORIZONTAL_CELL_SPACING * 2)
            - getFontMetrics(font).stringWidth(strText)),
            pntPosition.y);

  }

  private Point getLeftTextPosition(int iColumnIndex,
          int iLineIndex) {
    return getLeftTextPosition(iColumnIndex,
            iLineIndex, fFont);

  }

  private Point getLeftTextPosition(int iColumnIndex,
          int iLineIndex, Font font) {

    int iX = 0;
    for (int i = 0; i < iColumnIndex; i++) {
      iX += iColumnWidth[i];
    }
    return new Point(iX + HORIZONTAL_CELL_SPACING, getLineHeight(font) * (iLineIndex - iFirstVisibleLine + 1 + (fNoHeader ? 0 : 1)) - getFontMetrics(font).getDescent() - VERTICAL_CELL_SPACING);
  }

  private Rectangle getLineRectangle(int iLineIndex) {
    int iX = 0;
    for (int i = 0; i < iNrOfColumns; i++) {
      iX += iColumnWidth[i];
    }
    // The highlight spans the width of all columns, starting at x = 1, at the top of the line's
    // band.
    return (new Rectangle(1, getLineHeight()
            * (iLineIndex - iFirstVisibleLine + (fNoHeader ? 0 : 1)),
            iX,
            getLineHeight()));
  }

  /**
   * FLOW columns are word-wrapped into several lines, and other columns get one truncated line.
   * Shorter columns are then padded with "" up to the longest column, so every column of a row has
   * the same line count and paint can read it from column 0. A 3-line FLOW cell next to a LEFT
   * cell pads the LEFT cell to ["text", "", ""].
   */
  public synchronized String[][] getRowSplitter(int iRowParam) {

    String[][] strRowSplitter = new String[iNrOfColumns][];
    Vector[] vecColumnSplitter = new Vector[iNrOfColumns];
    int iMaxNrOfLines = 0;

    for (int i = 0; i < iNrOfColumns; i++) {
      if (iColumnOrientation[i] == FLOW) {
        vecColumnSplitter[i] = getCellTextSplitter(i, iRowParam);
      } else {
        vecColumnSplitter[i] = new Vector();
        vecColumnSplitter[i].addElement(getFormatedText((String) vecContent[i].elementAt(iRowParam),
                i, iColumnOrientation[i]));
      }
      iMaxNrOfLines = Math.max(iMaxNrOfLines, vecColumnSplitter[i].size());
    }

    for (int i = 0; i < iNrOfColumns; i++) {
      strRowSplitter[i] = new String[iMaxNrOfLines];
      for (int j = 0; j < iMaxNrOfLines; j++) {
        if (j < vecColumnSplitter[i].size()) {
          strRowSplitter[i][j] = (String) vecColumnSplitter[i].elementAt(j);
        } else {
          strRowSplitter[i][j] = "";
        }
      }
    }

    return strRowSplitter;
  }

  public synchronized String getWrappedText(String strTextParam, int iAvailableWidth) {
    StringBuffer buf = new StringBuffer(strTextParam.length() * 2);
    int iIndex;

    // Splits at the first newline and recurses on both parts, so explicit newlines survive into
    // the result.
    if ((iIndex = strTextParam.indexOf("\n")) != -1) {
      buf.append(getWrappedText(strTextParam.substring(0, iIndex), iAvailableWidth));
      buf.append("\n");
      buf.append(getWrappedText(strTextParam.substring(iIndex + 1), iAvailableWidth));
    } else {

      StringTokenizer stkText = new StringTokenizer(strTextParam,
              " ");
      FontMetrics fnmMetrics = getFontMetrics(DEFAULT_FONT);

      while (stkText.hasMoreTokens()) {
        String strWord = stkText.nextToken();
        // A word narrower than the width is kept whole with a trailing space. A wider word is cut
        // to the longest prefix that fits; the remainder is wrapped recursively, and spaces
        // separate the pieces so the tokenizer in getCellTextSplitter sees separate words.
        if (fnmMetrics.stringWidth(strWord) < iAvailableWidth) {
          buf.append(strWord);
          buf.append(" ");
        } else {
          StringBuffer bufBrokenWord = new StringBuffer(strWord.length());
          int width = 0;
          for (int i = 0; i < strWord.length() && width + fnmMetrics.charWidth(strWord.charAt(i)) < iAvailableWidth; i++) {
            width += fnmMetrics.charWidth(strWord.charAt(i));
            bufBrokenWord.append(strWord.charAt(i));
          }
          buf.append(bufBrokenWord.toString());
          buf.append(" ");
          buf.append(getWrappedText(strWord.substring(bufBrokenWord.length()), iAvailableWidth));
          buf.append(" ");
        }
      }
    }
    return buf.toString();
  }

  public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam) {
    return getFormatedText(strTextParam, iColumnParam, iOrientationParam, fFont);
  }

  public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam, Font font) {
    FontMetrics fnmMetrics = getFontMetrics(font);
    // The column width less padding on both sides.
    int iAvailableWidth = iColumnWidth[iColumnParam] - HORIZONTAL_CELL_SPACING * 2;

    StringBuffer buf = new StringBuffer(strTextParam.length() + 2);
    int pointWidth = fnmMetrics.stringWidth("...");
    // LEFT keeps the start and appends "..."; RIGHT keeps the end behind a leading "..."; CENTER
    // keeps both around one "...". Text that fits is returned unchanged.
    if ((iOrientationParam == LEFT) || (iOrientationParam == RIGHT) || (iOrientationParam == CENTER)) {
      if (fnmMetrics.stringWidth(strTextParam) <= iAvailableWidth) {
        return strTextParam;
      } else {
        int width = 0;
        if ((iOrientationParam == RIGHT) || (iOrientationParam == CENTER)) {
          // RIGHT and CENTER collect characters from the end while the collected width plus "..."
          // stays below the limit; CENTER allows only half the width for this tail.
          for (int i = strTextParam.length() - 1; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) < (iOrientationParam == CENTER ? iAvailableWidth / 2 : iAvailableWidth); i--) {
            width += fnmMetrics.charWidth(strTextParam.charAt(i));
            buf.insert(0, strTextParam.charAt(i));
          }
          buf.insert(0, "...");
        }
        if ((iOrientationParam == LEFT) || (iOrientationParam == CENTER)) {
          // The head loop keeps the running width from the tail, so for CENTER the head, tail and
          // "..." together stay under the full width. insert(i, …) puts each head character in
          // front of the "..." and tail.
          for (int i = 0; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth; i++) {
            width += fnmMetrics.charWidth(strTextParam.charAt(i));
            buf.insert(i, strTextParam.charAt(i));
          }
          if (iOrientationParam == LEFT) {
            buf.append("...");
          }
        }
      }
    }
    // FLOW text is returned whole, since wrapping happens elsewhere. Any orientation value other
    // than the four constants yields "".
    if (iOrientationParam == FLOW) {
      buf.append(strTextParam);
    }
    return buf.toString();
  }

  public synchronized Vector getCellTextSplitter(int iColumnParam, int iRowParam) {
    Vector vecCellTextSplitter = new Vector();
    FontMetrics fnmMetrics = getFontMetrics(DEFAULT_FONT);

    int iAvailableWidth = iColumnWidth[iColumnParam] - HORIZONTAL_CELL_SPACING * 2;

    StringTokenizer stkCellText
            = new StringTokenizer(getWrappedText((String) vecContent[iColumnParam].elementAt(iRowParam), iAvailableWidth), " ");
    String strWord;

    int iRequiredWidth;
    int iIndex;
    String strLine = "";
    String strLineStarter;
    String strWordPart;

    while (stkCellText.hasMoreTokens()) {
      strWord = stkCellText.nextToken();
      // Adds a separating space unless the line is still empty.
      strLineStarter = getLineStarter(strLine);
      if ((iIndex = strWord.indexOf("\n")) == -1) {
        iRequiredWidth = fnmMetrics.stringWidth(strLineStarter)
                + fnmMetrics.stringWidth(strWord);

        if (iRequiredWidth < iAvailableWidth) {
          strLine = new StringBuffer(strLineStarter.length() + strWord.length())
                  .append(strLineStarter).append(strWord).toString();
        } else {
          // A word that would overflow ends the current line and starts the next one.
          if (iRequiredWidth >= iAvailableWidth) {
            vecCellTextSplitter.addElement(strLine);
            strLine = strWord;
          }
        }
      } else {
        // At a newline the part before it finishes the line, and the part after it starts a new
        // line.
        strWordPart = strWord.substring(0, iIndex);
        iRequiredWidth = fnmMetrics.stringWidth(strLineStarter)
                + fnmMetrics.stringWidth(strWordPart);
        if (iRequiredWidth < iAvailableWidth) {
          vecCellTextSplitter.addElement(new StringBuffer(strLineStarter.length() + strWordPart.length())
                  .append(strLineStarter).append(strWordPart)
                  .toString());
          strLine = strWord.substring(iIndex + 1);
        } else {
          vecCellTextSplitter.addElement(strLine);
          // When the newline is the token's first character the part before it is empty and is not
          // added as its own line.
          if (iIndex != 0) {
            vecCellTextSplitter.addElement(strWordPart);
          }
          strLine = strWord.substring(iIndex + 1);
        }
      }
    }
    // The last line is always added, so the result has at least one element, "" for an empty cell.
    vecCellTextSplitter.addElement(strLine);

    return vecCellTextSplitter;
  }

  private String getLineStarter(String strLineParam) {
    if (strLineParam.equals("")) {
      return "";
    } else {
      StringBuffer buf = new StringBuffer(strLineParam.length() + 1);
      buf.append(strLineParam);
      buf.append(" ");
      return buf.toString();
    }
  }

  /**
   * Value is the first visible line, the visible amount is the visible line count, and the range
   * is 0 to the total line count. It does nothing until paint has linked the scrollbar.
   */
  public void updateScrollBar() {
    if (scbBar != null) {
      scbBar.setValues(iFirstVisibleLine,
              getNrOfVisibleLines(),
              0,
              iNrOfLines

      );
    }
  }

  private synchronized void invalidateWrapping() {
    // Runs only after setBounds has cleared the widths. Each width is the fraction times the zone
    // width, truncated, so 0.3 × 250 gives 75.
    if (this.iColumnPercents != null && iColumnWidth == null) {
      iColumnWidth = new int[iColumnPercents.length];
      for (int i = 0; i < iColumnPercents.length; i++) {
        iColumnWidth[i] = (int) (iColumnPercents[i] * fZone.width);
      }
    }
    // Always drops the cached splits, so the next paint or computeNrOfLines wraps every row again.
    vecRowSplitter = null;
  }
  private boolean fIgnoreRepaint = false;

  public void ignoreRepaint() {
    // While set, paint returns right after linking the scrollbar and scrollTo skips scrollbar
    // updates; acceptRepaint clears the flag and pushes the scrollbar state once.
    fIgnoreRepaint = true;
  }

  public void acceptRepaint() {
    fIgnoreRepaint = false;
    updateScrollBar();
  }

  @Override
  public synchronized void paint(GraphicContext g) {
    // The scrollbar is resolved here because the named control may not exist while this
    // constructor runs; the link is made once.
    if (scbBar == null) {
      scbBar = (ScrollbarControl) fView.getControlByName(fScrollbarName);
      if (scbBar == null) {
        return;
      }
      scbBar.addAdjustmentListener(this);
    }
    if (fIgnoreRepaint) {
      return;
    }
    int iWidth = fZone.width;
    int iHeight = fZone.height;

    // Drawing uses a context created at the control's zone, so every coordinate below is relative
    // to fZone.
    GraphicContext graBuffer = g.create(fZone.x, fZone.y, fZone.width, fZone.height);
    
    // The background is filled unless the control is naked; the border is drawn only when that
    // fill is skipped.
    if ((!fNaked) && (getBackground() != null)) {
      graBuffer.setColor(getBackground());
      graBuffer.fillRect(0, 0, iWidth, iHeight);
    } else if (fBorder) {
      graBuffer.setColor(fLineColor);
      graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
    }

    graBuffer.setColor(getForeground());
    int iNrOfRows = getNrOfRows();
    int iLineHeight = getLineHeight(fFont);
    graBuffer.setFont(fFont);

    iNrOfLinesPerRow = new int[iNrOfRows];
    iNrOfLinesUntilRow = new int[iNrOfRows];
    int iNrOfLinesSoFar = 0;
    // Line counts are rebuilt on every paint, while wrapped text is reused from the cache unless
    // it was invalidated.
    boolean bNeedsWrapping = vecRowSplitter == null;
    if (bNeedsWrapping) {
      vecRowSplitter = new Vector();
    }
    for (int i = 0; i < iNrOfRows; i++) {
      String[][] strRowSplitter;
      if (bNeedsWrapping) {
        strRowSplitter = getRowSplitter(i);
        vecRowSplitter.addElement(strRowSplitter);
      } else {
        strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);
      }
      iNrOfLinesPerRow[i] = strRowSplitter[0].length;
      iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;
      for (int j = 0; j < iNrOfLinesPerRow[i]; j++) {
        // On affiche pas les lignes qui sont au-dessus
        // de la premiere ligne visible ou en dessous
        // de la derniere ligne visible
        if ((iNrOfLinesSoFar >= iFirstVisibleLine)
                && (iNrOfLinesSoFar <= iFirstVisibleLine + getNrOfVisibleLines())) {
          if ((i == iSelectedRow) && bSelectable) {
            Rectangle recLine = getLineRectangle(iNrOfLinesSoFar);
            graBuffer.setColor(fSelectionBackground);
            graBuffer.fillRect(recLine.x, recLine.y, recLine.width, recLine.height);
          }
          for (int k = 0; k < iNrOfColumns; k++) {
            Point pntPosition;
            // RIGHT and CENTER need the text width for placement; LEFT and FLOW start at the
            // padded left edge.
            if (iColumnOrientation[k] == RIGHT) {
              pntPosition = getRightTextPosition(k, iNrOfLinesSoFar,
                      strRowSplitter[k][j]);
            } else if (iColumnOrientation[k] == LEFT || iColumnOrientation[k] == ListControl.FLOW) {
              pntPosition = getLeftTextPosition(k, iNrOfLinesSoFar);
            } else {
              pntPosition = getCenterTextPosition(k, iNrOfLinesSoFar,
                      strRowSplitter[k][j]);
            }
            if ((i == iSelectedRow) && bSelectable) {
              graBuffer.setColor(fSelectionForeground);
            } else {
              // The color comes from this cell's entry in vecColor, indexed by row i.
              graBuffer.setColor((Color) vecColor[k].elementAt(i));
            }
            graBuffer.drawString(strRowSplitter[k][j], pntPosition.x,
                    pntPosition.y);
          }
        }
        iNrOfLinesSoFar++;
      }
    }
    if (iNrOfRows > 0) {
      // Each paint refreshes the total line count that scrolling and the scrollbar use.
      iNrOfLines = iNrOfLinesUntilRow[iNrOfRows - 1] + iNrOfLinesPerRow[iNrOfRows - 1];
    }

    graBuffer.setFont(fHeaderFont);

    if (!fNaked && !fNoHeader) {
      graBuffer.setColor(fHeaderColor);
      // The header band covers the first line height and is drawn after the rows.
      graBuffer.fillRect(1, 1, iWidth - 1, iLineHeight - 1);
    }
    int iX = 1;

    if (!fNoHeader) {
      for (int i = 0; i < iNrOfColumns; i++) {

        graBuffer.setColor(fLineColor);
        // Column separators run the full height at 1 + the running width - 2, and appear only with
        // a header.
        graBuffer.drawLine(iX + iColumnWidth[i] - 2,
                1,
                iX + iColumnWidth[i] - 2,
                iHeight - 1);
        iX += iColumnWidth[i];

        String strHeader = getFormatedText(strColumnHeader[i], i, iColumnOrientation[i], fHeaderFont);

        Point pntPosition;
        if (iColumnOrientation[i] == RIGHT) {
          // Passing iFirstVisibleLine - 1 makes the relative index -1, which with the header
          // offset puts the baseline in the first band: (-1 + 1 + 1) × line height, less descent
          // and padding.
          pntPosition = getRightTextPosition(i, iFirstVisibleLine - 1, strHeader, fHeaderFont);
        } else if (iColumnOrientation[i] == LEFT || iColumnOrientation[i] == ListControl.FLOW) {
          pntPosition = getLeftTextPosition(i, iFirstVisibleLine - 1, fHeaderFont);
        } else {
          pntPosition = getCenterTextPosition(i, iFirstVisibleLine - 1, strHeader, fHeaderFont);
        }

        // Header text is always drawn in white, whatever fHeaderColor is.
        graBuffer.setColor(Color.white);
        graBuffer.setFont(fHeaderFont);

        graBuffer.drawString(strHeader, pntPosition.x,
                pntPosition.y);
      }
    }

    if (!fNaked && !fNoHeader) {
      graBuffer.setColor(fLineColor);
      graBuffer.drawLine(0, iLineHeight - 1, iWidth - 1, iLineHeight - 1);

      graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
    }
    graBuffer.dispose();

    // The scrollbar is refreshed only after a pass that rewrapped, when the total line count may
    // have changed.
    if (bNeedsWrapping) {
      updateScrollBar();
    }
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Events from any other adjustable are ignored. false keeps scrollTo from pushing the value
    // back into the scrollbar that sent it.
    if (e.getAdjustable() == scbBar) {
      scrollTo(e.getValue(), false);
    }

  }

  @Override
  public boolean mousePressed(MouseEvent e) {
    // A double-click fires the "XLIST" action at once. Any other press registers a
    // MouseListAction, which the view then drives through begin, drag, end and done.
    if (e.getClickCount() == 2) {
      processActionEvent(new ActionEvent(this,
              java.awt.event.ActionEvent.ACTION_PERFORMED, "XLIST"));
      return true;
    } else {
      return fView.registerMouseAction(new MouseListAction(), e);
    }
  }

  /**
   * Mouse action handling row selection and column resizing.
   */
  public class MouseListAction implements View.MouseAction {

    /**
     * Row under the mouse when the action began.
     */
    private int oldRow;

    /**
     * Selects the row under the mouse.
     *
     * @return true if the list is selectable
     */
    public boolean begin(MouseEvent event, Point p) {
      // The event is moved into local coordinates and moved back before each return, because the
      // view reuses it.
      event.translatePoint(-fZone.x, -fZone.y);
      if (bSelectable) {
        // While a separator is armed for dragging, a press does not change the selection.
        if (iMouseStatus != MOUSE_DRAGGING) {
          oldRow = getRowAtPixel(event.getY());
          if (oldRow != -1) {
            if (oldRow != iSelectedRow) {
              iSelectedRow = oldRow;
            }
          }
        }
        event.translatePoint(fZone.x, fZone.y);
        return true;
      } else {
        event.translatePoint(fZone.x, fZone.y);
        return false;
      }
    }

    /**
     * Resizes the column whose separator is being dragged.
     */
    public boolean drag(MouseEvent event, Point first, Point old, Point cur) {
      event.translatePoint(-fZone.x, -fZone.y);
      // Moving a separator grows one column and shrinks the next by the same delta, so the total
      // stays the same; both must stay at least MINIMUM_COLUMNWIDTH. Widths 100 and 80 with delta
      // 20 become 120 and 60, while delta 40 is refused because 40 is below 50. The last column
      // may not grow once the total already fills the control.
      if (bEnabled && (event.getX() < getSize().width - SCROLLBAR_WIDTH)) {
        iDraggedColumnSeparator
                = getColumnSeparator(old.getX() - fZone.x);
        if (iDraggedColumnSeparator != -1) {
          int iDeltaX = cur.getX() - old.getX();

          if (iColumnWidth[iDraggedColumnSeparator] + iDeltaX >= MINIMUM_COLUMNWIDTH) {
            if (iDraggedColumnSeparator == iNrOfColumns - 1) {
              if ((getPreferredWidth() >= getSize().width) && (iDeltaX > 0)) {
                return true;
              }
            } else {
              if ((iColumnWidth[iDraggedColumnSeparator + 1] - iDeltaX) < MINIMUM_COLUMNWIDTH) {
                return true;
              }
              iColumnWidth[iDraggedColumnSeparator + 1] -= iDeltaX;
            }
            iColumnWidth[iDraggedColumnSeparator] += iDeltaX;
            invalidateWrapping();
          }
          // Keeps the first visible line within the line count from the last layout pass.
          if (iFirstVisibleLine > (iNrOfLines - 1)) {
            scrollTo(iNrOfLines - 1);
          }
        }
      }
      event.translatePoint(fZone.x, fZone.y);
      return true;
    }

    public boolean end(MouseEvent e, Point p) {
      return true;
    }

    /**
     * Fires the action event on double click, otherwise the item events for the new selection.
     */
    public void done(MouseEvent event) {
      event.translatePoint(-fZone.x, -fZone.y);

      if (bSelectable) {
        if (event.getClickCount() == 2) {
          processActionEvent(new ActionEvent(ListControl.this,
                  java.awt.event.ActionEvent.ACTION_PERFORMED, "XLIST"));
        } else if ((iMouseStatus != MOUSE_DRAGGING) && (oldRow != -1)) {
          // The DESELECTED event carries the current selection, which begin has already set to the
          // pressed row. The selection then moves to the row under the release point, which may be
          // -1.
          processItemEvent(new ItemEvent(ListControl.this, java.awt.event.ItemEvent.ITEM_STATE_CHANGED,
                  new Integer(getSelectedRow()),
                  java.awt.event.ItemEvent.DESELECTED));
          iSelectedRow = getRowAtPixel(event.getY());
          processItemEvent(new ItemEvent(ListControl.this, java.awt.event.ItemEvent.ITEM_STATE_CHANGED,
                  new Integer(getSelectedRow()),
                  java.awt.event.ItemEvent.SELECTED));

        }
      }
      event.translatePoint(fZone.x, fZone.y);
    }

    public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
    }
  }

  /**
   * Returns this control's size.
   */
  public Dimension getSize() {
    return new Dimension(fZone.width, fZone.height);
  }

  /**
   * Switches the cursor when the mouse enters or leaves a column separator.
   */
  @Override
  public void mouseMoved(MouseEvent event) {
    event.translatePoint(-fZone.x, -fZone.y);
    if (bEnabled) {
      if (iMouseStatus == MOUSE_DRAGGING) {
        // While armed, moving off the separator or past the usable width disarms the drag and
        // restores the default cursor.
        if (getColumnSeparator(event.getX()) == -1
                || (event.getX() >= getSize().width - SCROLLBAR_WIDTH)) {
          iMouseStatus = MOUSE_DEFAULT;
          if (isJDK11()) {
            try {
              fView.setCursor(CursorManager.DEFAULT_CURSOR);
            } catch (Exception excpt) {
            }
          }
        }
      } else {
        if (iMouseStatus == MOUSE_DEFAULT) {
          if (event.getX() < getSize().width - SCROLLBAR_WIDTH) {
            // Hovering within HORIZONTAL_CELL_SPACING of a separator arms a drag and records the x
            // position.
            iDraggedColumnSeparator = getColumnSeparator(event.getX());
            if (iDraggedColumnSeparator != -1) {
              iColumnDraggedX = event.getX();
              iMouseStatus = MOUSE_DRAGGING;
              // The cursor changes only when isJDK11 agrees, and any exception from setCursor is
              // swallowed.
              if (isJDK11()) {
                try {
                  fView.setCursor(CursorManager.E_RESIZE_CURSOR);
                } catch (Exception excpt) {
                }
              }
            }
          }
        }
      }
    }
    event.translatePoint(fZone.x, fZone.y);
  }

  public void scrollTo(int iLineParam) {
    scrollTo(iLineParam, true);

  }

  private void scrollTo(int iLineParam, boolean bUpdateScrollBar) {
    // A zero count, as before the first paint or after removeAllRows, is recomputed by a layout
    // pass without drawing.
    if (iNrOfLines == 0) {
      // will compute the number of lines
      iNrOfLines = computeNrOfLines();
    }
    // Clamps to [0, total - visible]. With 30 lines and 10 visible, 25 becomes 20 and -3 becomes
    // 0.
    if (iLineParam >= iNrOfLines - getNrOfVisibleLines()) {
      iLineParam = iNrOfLines - getNrOfVisibleLines();
    }
    if (iLineParam < 0) {
      iLineParam = 0;
    }
    // Nothing changes when the target equals the current line. No repaint is requested here.
    if ((iLineParam >= 0) && (iLineParam < iNrOfLines)
            && (iLineParam != iFirstVisibleLine)) {
      iFirstVisibleLine = iLineParam;
      if (!fIgnoreRepaint && bUpdateScrollBar) {
        updateScrollBar();
      }
    }
  }

  private boolean rowIsVisible(int iRowParam) {
    // A row counts as visible when it lies between the rows of the first and last visible lines,
    // or when all lines fit at once.
    return ((iRowParam >= getRowOfLine(iFirstVisibleLine))
            && ((iNrOfLines < getNrOfVisibleLines())
            || (iRowParam <= getRowOfLine(iFirstVisibleLine + getNrOfVisibleLines() - 1))));
  }

  private int getRowOfLine(int iLineParam) {
    int iLineCounter = 0;
    for (int i = 0; i < getNrOfRows(); i++) {
      iLineCounter += iNrOfLinesPerRow[i];
      if (iLineCounter > iLineParam) {
        return i;
      }
    }
    return -1;
  }

  private int getRowAtPixel(int iYParam) {
    return (iYParam > 0)
            ? getRowOfLine((iFirstVisibleLine + (iYParam / getLineHeight())) - (fNoHeader ? 0 : 1))
            : -1;
  }

  private int getColumnSeparator(int iXParam) {
    int iX = 0;
    // Only separators between columns are tested, not the right edge of the last column. The hit
    // zone is ±HORIZONTAL_CELL_SPACING around each boundary, and the first match wins.
    for (int i = 0; i < iNrOfColumns - 1; i++) {
      iX += iColumnWidth[i];
      if (((iX - HORIZONTAL_CELL_SPACING) <= iXParam)
              && (iXParam <= (iX + HORIZONTAL_CELL_SPACING))) {
        return i;
      }
    }

    return -1;
  }

  private boolean isJDK11() {
    // For the vendor matched by isNetscape on a 1.1.x runtime, the version string must compare at
    // least "1.1.4". Any other runtime qualifies unless its version starts with "1.0".
    if (isNetscape() && System.getProperty("java.version").startsWith("1.1")) {
      return (System.getProperty("java.version").compareTo("1.1.4") >= 0);
    } else {
      return !System.getProperty("java.version").startsWith("1.0");
    }
  }

  private boolean isNetscape() {
    return System.getProperty("java.vendor").startsWith("Netscape");
  }

  public void setHeaderColor(Color c) {
    this.fHeaderColor = c;
  }

  /**
   * Updating DEFAULT_FONT too makes wrapping measure with the drawing font. Cached wrapping is not
   * cleared here, so it keeps the old measurements until the next invalidation.
   */
  public void setFont(Font f) {
    this.fFont = f;
    DEFAULT_FONT = f;
  }

  public void setHeaderFont(Font f) {
    this.fHeaderFont = f;
  }

  public synchronized void addItemListener(ItemListener l) {
    // One EventListenerList holds both item and action listeners, kept apart by their class key.
    listeners.add(ItemListener.class, l);
  }

  public synchronized void removeItemListener(ItemListener l) {
    listeners.remove(ItemListener.class, l);
  }

  public synchronized ItemListener[] getItemListeners() {
    return (ItemListener[]) getListeners(ItemListener.class);
  }

  @Override
  public synchronized void addActionListener(ActionListener l) {
    listeners.add(ActionListener.class, l);
  }

  @Override
  public synchronized void removeActionListener(ActionListener l) {
    listeners.remove(ActionListener.class, l);
  }

  public synchronized ActionListener[] getActionListeners() {
    return (ActionListener[]) getListeners(ActionListener.class);
  }

  public EventListener[] getListeners(Class listenerType) {
    return listeners.getListeners(listenerType);
  }

  protected void processItemEvent(ItemEvent e) {
    // Listeners are called on the caller's thread in the order of the returned array.
    ItemListener[] itemListeners = getItemListeners();
    for (ItemListener itemListener : itemListeners) {
      itemListener.itemStateChanged(e);
    }
  }

  protected void processActionEvent(ActionEvent e) {

    ActionListener[] actionListeners = getActionListeners();
    for (ActionListener actionListener : actionListeners) {
      actionListener.actionPerformed(e);
    }
  }

  public Object[] getSelectedObjects() {
    // Always a one-element array: the first-column text of the selected row, or a null element
    // when nothing is selected. bSelectable is not consulted.
    String[] sel = new String[1];
    if (iSelectedRow != -1) {
      sel[0] = (String) vecContent[0].elementAt(iSelectedRow);
    }
    return sel;
  }

  /**
   * Runs the same line-counting pass as paint without drawing and returns the total, 0 for no
   * rows.
   */
  private synchronized int computeNrOfLines() {

    int iNrOfRows = getNrOfRows();

    iNrOfLinesPerRow = new int[iNrOfRows];
    iNrOfLinesUntilRow = new int[iNrOfRows];
    int iNrOfLinesSoFar = 0;
    boolean bNeedsWrapping = vecRowSplitter == null;
    if (bNeedsWrapping) {
      vecRowSplitter = new Vector();
    }
    for (int i = 0; i < iNrOfRows; i++) {
      String[][] strRowSplitter;
      if (bNeedsWrapping) {
        strRowSplitter = getRowSplitter(i);
        vecRowSplitter.addElement(strRowSplitter);
      } else {
        strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);
      }
      iNrOfLinesPerRow[i] = strRowSplitter[0].length;
      iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;
      for (int j = 0; j < iNrOfLinesPerRow[i]; j++) {
        iNrOfLinesSoFar++;
      }
    }
    // Ends by dropping the cache it just built, so the next paint wraps all rows again.
    invalidateWrapping();
    return iNrOfRows > 0 ? iNrOfLinesUntilRow[iNrOfRows - 1] + iNrOfLinesPerRow[iNrOfRows - 1] : 0;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color c) {
    this.foreground = c;
  }

  public boolean isForegroundSet() {
    return foreground != null;
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color c) {
    this.background = c;
  }

  public boolean isBackgroundSet() {
    return background != null;
  }

  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // With percentages in use the widths are cleared so invalidateWrapping derives them from the
    // new width; 0.5 in a 300 px zone gives 150.
    if (this.iColumnPercents != null) {
      iColumnWidth = null;
    }
    invalidateWrapping();
  }

  @Override
  public boolean mouseWheelMoved(MouseWheelEvent e) {
    // Wheel units are treated as display lines, and scrollTo clamps the result; the event is
    // always consumed.
    scrollTo(iFirstVisibleLine + e.getUnitsToScroll(), true);
    return true;
  }
}
