/*
 * Draws a scrollable table of rows from an EventListModel inside a view, with a header row,
 * per-column renderers, a paired scrollbar control and mouse handling for row selection, column
 * resizing, drag scrolling and wheel scrolling. setModel must be called first: it registers this
 * control as a listener on the table model and the selection model, sizes the columns from
 * percentages of the zone width and syncs the scrollbar. The scrollbar is looked up by name only
 * on the first paint, so drag scrolling and updateScrollBar do nothing until that paint has found
 * it. The scroll position lives in iFirstVisibleLine and is clamped by scrollTo and tableChanged.
 * paint reads the model under its read lock and picks a renderer for each column from a global
 * override, then a per-column map, then a class-keyed default table.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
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
import com.ralretia.gamelib.event.ListSelectionEvent;
import com.ralretia.gamelib.event.ListSelectionListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.gamelib.event.TableModelEvent;
import com.ralretia.gamelib.event.TableModelListener;
import com.ralretia.ui.renderers.AbstractCellRenderer;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultCellRenderer;
import com.ralretia.ui.renderers.DefaultHeaderCellRenderer;
import com.ralretia.util.UIProperties;
import com.ralretia.views.CursorManager;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AdjustmentListener to follow its scrollbar, TableModelListener to keep the scroll
 * position valid when rows change, and ItemSelectable so getSelectedObjects returns the selected
 * element.
 */
public class EventListControl extends Control implements ItemSelectable,
        AdjustmentListener, ListSelectionListener, TableModelListener {

  private static Logger log = LoggerFactory.getLogger(EventListControl.class);

  /**
   * Scrollbar control found by fScrollbarName in the view on the first paint; null until then, and
   * paint returns early while it stays null.
   */
  private ScrollbarControl scbBar;

  /**
   * Index of the model row shown at the top of the body; scrollTo and tableChanged keep it in
   * 0..rowCount-visibleLines.
   */
  private int iFirstVisibleLine;
  /**
   * Offset of the selected row from the top visible row, recorded after selecting or scrolling so
   * tableChanged can keep the selected row at the same screen position. Example: selected row 12
   * and top row 10 give 2; if the selection later sits at row 15, the top row becomes 13.
   */
  private int selectedLineDelta;
  private boolean bSelectable;

  /**
   * Set during a drag that moved the list by at least one line, so end() skips the selection that
   * a plain click would make.
   */
  private boolean listHasScrolled;
  /**
   * Set to true in the constructor; it gates column resizing in drag and the cursor changes in
   * mouseMoved.
   */
  private final boolean bEnabled;
  private int iColumnDraggedX;
  /**
   * Index of the column whose right edge is under the pointer, as returned by getColumnSeparator,
   * or -1.
   */
  private int iDraggedColumnSeparator;
  /**
   * MOUSE_DEFAULT or MOUSE_DRAGGING; mouseMoved switches it as the pointer enters or leaves a
   * column separator band, changing the cursor.
   */
  private int iMouseStatus;

  /**
   * Alternating row backgrounds handed to renderers as indexes 0 and 1; index 0 is also the
   * control background and the default header background.
   */
  private final Color[] background = new Color[2];

  private final String fScrollbarName;

  private static final int MOUSE_DEFAULT = 0;
  private static final int MOUSE_DRAGGING = 1;

  /**
   * Zero, so the width checks in drag and mouseMoved use the whole zone and no strip is reserved
   * for the scrollbar inside this control.
   */
  private static final int SCROLLBAR_WIDTH = 0;

  private Color fLineColor = Color.black;
  private final boolean fNaked;
  private final boolean fBorder;

  /**
   * Holds ItemListener and ActionListener registrations; action listeners receive the XLIST
   * double-click event.
   */
  EventListenerList listeners = new EventListenerList();

  /**
   * Selection model supplied by the caller; only its minimum index is used as the selected row.
   */
  ListSelectionModel selectionModel;

  private EventListModel<?> fModel;

  /**
   * Pixel width per column, rebuilt from the model's percentage sizes when the model or bounds
   * change and adjusted in place by separator drags.
   */
  private int[] fColumnWidth;
  /**
   * While true, paint returns right after the scrollbar lookup and scrollTo skips scrollbar
   * updates; acceptRepaint clears it and resyncs the scrollbar.
   */
  private boolean fIgnoreRepaint = false;

  /**
   * When non-null this renderer draws every column, ahead of both the per-column and the
   * class-based renderers.
   */
  private CellRenderer cellRenderer;
  private CellRenderer headerCellRenderer;

  private TableComparatorChooser<?> tableComparatorChooser;

  /**
   * Class-keyed renderers; getDefaultRenderer walks up the superclass chain, so an Integer column
   * falls back to the Number entry and a String column to the Object entry.
   */
  private final Map<Class<?>, CellRenderer> defaultRenderersByColumnClass = new HashMap<>();

  /**
   * Per-column renderers set with setModelColumnRenderer, keyed by model column index and checked
   * before the class defaults.
   */
  private final Map<Integer, CellRenderer> columnRenderer = new HashMap<>();

  private Font<?> headerFont;
  private Color headerBackground;
  private Color headerForeground;
  private Font<?> font;
  private Color selectionBackground;
  private Color selectionForeground;

  /**
   * Minimum row heights from the ui properties; zero when unset and handed to renderers through
   * setMinLineHeight.
   */
  private int minlineHeight;
  private int headerMinlineHeight;
  /**
   * Optional images tiled across the full width: the top one just under the header, the bottom one
   * at the foot of the zone.
   */
  private Pixmap frame_top;
  private Pixmap frame_bottom;

  /**
   * Reads styling from the ui properties through getPropertyOrDefault with this control's name and
   * the "list" section, and falls back to built-in colours and the view's standard font. It then
   * installs the header renderer and default renderers for Object, Number, Double and
   * GregorianCalendar values.
   */
  public EventListControl(View father, String name, UIProperties ui,
      UIProperties text) {
    super(father, name, ui, text);

    // Name of the scrollbar control to pair with, read from the key <name>.scrollbar; it is
    // resolved only in paint.
    fScrollbarName = ui.getProperty(fName + ".scrollbar");

    // A single background sets both alternating colours; background_a and background_b below can
    // then override each one separately.
    if (ui.getPropertyOrDefault("background", name, "list") != null) {
      background[0] = background[1] = GraphicUtilities.getColor(
          ui.getPropertyOrDefault("background", name, "list"));
    }
    selectionBackground = Color.gray;
    if (ui.getPropertyOrDefault("selection_background", name, "list") != null) {
      selectionBackground = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "selection_background", name, "list"));
    }
    if (ui.getPropertyOrDefault("background_a", name, "list") != null) {
      background[0] = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "background_a", name, "list"));
    }
    if (ui.getPropertyOrDefault("background_b", name, "list") != null) {
      background[1] = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "background_b", name, "list"));
    }
    if (ui.getPropertyOrDefault("foreground", name, "list") != null) {
      foreground = GraphicUtilities.getColor(
          ui.getPropertyOrDefault("foreground", name, "list"));
    }
    if (ui.getPropertyOrDefault("frame_top", name, "list") != null) {
      frame_top = father.loadImage(ui.getPropertyOrDefault("frame_top", name,
          "list"));
    }
    if (ui.getPropertyOrDefault("frame_bottom", name, "list") != null) {
      frame_bottom = father.loadImage(ui.getPropertyOrDefault("frame_bottom",
          name, "list"));
    }
    selectionForeground = Color.black;
    if (ui.getPropertyOrDefault("selection_foreground", name, "list") != null) {
      selectionForeground = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "selection_foreground", name, "list"));
    }
    // Header colours and font default to the body values read above, so these reads must stay
    // after the background, foreground and font reads.
    headerBackground = background[0];
    if (ui.getPropertyOrDefault("header_background", name, "list") != null) {
      headerBackground = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "header_background", name, "list"));
    }
    headerForeground = foreground;
    if (ui.getPropertyOrDefault("header_foreground", name, "list") != null) {
      headerForeground = GraphicUtilities.getColor(ui.getPropertyOrDefault(
          "header_foreground", name, "list"));
    }

    font = fView.getStandardFont();
    if (ui.getPropertyOrDefault("font", name, "list") != null) {
      font = GraphicUtilities.getFont(fView,
          ui.getPropertyOrDefault("font", name, "list"));
    }

    headerFont = font;
    if (ui.getPropertyOrDefault("header_font", name, "list") != null) {
      headerFont = GraphicUtilities.getFont(fView,
          ui.getPropertyOrDefault("header_font", name, "list"));
    }
    // Parsed with Integer.parseInt, so a non-numeric value makes the constructor throw
    // NumberFormatException.
    if (ui.getPropertyOrDefault("minlineheight", name, "list") != null) {
      minlineHeight = Integer.parseInt(ui.getPropertyOrDefault("minlineheight",
          name, "list"));
    }
    if (ui.getPropertyOrDefault("header_minlineheight", name, "list") != null) {
      headerMinlineHeight = Integer.parseInt(ui.getPropertyOrDefault(
          "header_minlineheight", name, "list"));
    }

    fNaked = ui.getBoolean("naked", name, "list", false);
    // Unlike the other keys, border is looked up in the "eventlist" section.
    fBorder = ui.getBoolean("border", name, "eventlist", false);

    if (ui.getPropertyOrDefault("line_color", name, "list") != null) {
      fLineColor = GraphicUtilities.getColor(
          ui.getPropertyOrDefault("line_color", name, "list"));
    }

    iFirstVisibleLine = 0;
    bSelectable = true;
    bEnabled = true;
    cellRenderer = null;
    // Renderers are created after every style field is set, because setHeaderCellRenderer and
    // setDefaultRenderer copy the current font and colours into them; setHeaderCellRenderer also
    // caches the header height here.
    setHeaderCellRenderer(new DefaultHeaderCellRenderer(this));
    setDefaultRenderer(Object.class, new DefaultCellRenderer(this));
    setDefaultRenderer(Number.class, new NumberCellRenderer(this));
    setDefaultRenderer(Double.class, new DoubleCellRenderer(this));
    setDefaultRenderer(GregorianCalendar.class, new CalendarDateTimeCellRenderer(this));
  }

  /**
   * Registers this control on both models, then syncs the scrollbar and derives the column widths
   * from the new model.
   */
  public void setModel(EventListModel<?> model, ListSelectionModel selmodel) {
    fModel = model;
    model.addTableModelListener(this);
    selectionModel = selmodel;
    selectionModel.addListSelectionListener(this);
    updateScrollBar();
    recomputeColumnSize();
  }

  /**
   * Installs one renderer for all columns; it must be non-null because attach is called on it, and
   * an AbstractCellRenderer receives the body font, both row backgrounds, selection colours and
   * minimum height.
   */
  public void setCellRenderer(CellRenderer renderer) {
    cellRenderer = renderer;
    cellRenderer.attach(this);
    if (cellRenderer instanceof AbstractCellRenderer) {
      AbstractCellRenderer cr = (AbstractCellRenderer) cellRenderer;
      cr.setFont(getFont());
      cr.setBackground(0, background[0]);
      cr.setBackground(1, background[1]);
      cr.setForeground(getForeground());
      cr.setSelectionBackground(selectionBackground);
      cr.setSelectionForeground(selectionForeground);
      cr.setMinLineHeight(minlineHeight);
    }
  }

  private Font<?> getFont() {
    return font;
  }

  /**
   * Copies header styling into the renderer and caches its line height; that height places the
   * body below the header and decides which y values count as header in getRowAtPixel.
   */
  public void setHeaderCellRenderer(CellRenderer renderer) {
    headerCellRenderer = renderer;
    headerCellRenderer.attach(this);

    if (headerCellRenderer instanceof AbstractCellRenderer) {
      AbstractCellRenderer cr = (AbstractCellRenderer) headerCellRenderer;
      cr.setFont(getHeaderFont());
      cr.setBackground(getHeaderBackground());
      cr.setForeground(getHeaderForeground());
      cr.setMinLineHeight(headerMinlineHeight);
    }
    headerLineHeight = headerCellRenderer.getLineHeight();
  }

  private Color getHeaderForeground() {
    return headerForeground;
  }

  private Color getHeaderBackground() {
    return headerBackground;
  }

  private Font<?> getHeaderFont() {
    return headerFont;
  }

  public void setSortingHandler(TableComparatorChooser<?> chooser) {
    tableComparatorChooser = chooser;
  }

  /**
   * Model column sizes are percentages of the zone width, truncated by integer division: a 33
   * percent column in a 250 px zone gets 33*250/100 = 82 px.
   */
  private void recomputeColumnSize() {
    if (fModel != null) {
      fColumnWidth = new int[fModel.getColumnCount()];
      for (int i = 0; i < fModel.getColumnCount(); i++) {
        fColumnWidth[i] = fModel.getColumnSize(i) * fZone.width / 100;
      }
    }
  }

  public EventListModel<?> getModel() {
    return fModel;
  }

  public ListSelectionModel getListSelectionModel() {
    return selectionModel;
  }

  @Override
  public void release() {
    // Exceptions while detaching from the models are ignored, so release also completes when
    // setModel was never called and the models are null.
    try {
      selectionModel.removeListSelectionListener(this);
      fModel.removeTableModelListener(this);
    } catch (Exception e) {
    }
    if (scbBar != null) {
      scbBar.removeAdjustmentListener(this);
    }
    super.release();
  }

  @Override
  public String getType() {
    return "EventListControlControl";
  }

  private int getColumnWidth(int col) {
    return fColumnWidth[col];
  }

  private void setColumnWidth(int i, int width) {
    fColumnWidth[i] = width;
  }

  /**
   * Counts whole body rows below the header: a 220 px zone with a 20 px header and 18 px rows
   * gives (220-20)/18 = 11.
   */
  public int getNrOfVisibleLines() {
    return (fZone.height - getHeaderLineHeight()) / getLineHeight();
  }

  public synchronized int getFirstVisibleRow() {
    return iFirstVisibleLine;
  }

  /**
   * Ignores rows outside 0..rowCount-1 and otherwise selects exactly that one row.
   */
  public void select(int row) {
    if (getNrOfRows() == 0) {
      return;
    }
    if (row < 0) {
      return;
    }
    if (row >= getNrOfRows()) {
      return;
    }
    selectionModel.setSelectionInterval(row, row);
  }

  /**
   * Range-checks the row, then clears the whole selection whichever row is selected.
   */
  public void deselect(int row) {
    if (row < 0) {
      return;
    }
    if (row >= getNrOfRows()) {
      return;
    }
    selectionModel.clearSelection();
  }

  public int getNrOfRows() {
    if (fModel == null) {
      return 0;
    }
    return fModel.getRowCount();
  }

  /**
   * Returns -1 when selection is disabled, otherwise the lowest selected index from the selection
   * model.
   */
  public int getSelectedRow() {
    return bSelectable ? selectionModel.getMinSelectionIndex() : -1;
  }

  public void setSelectable(boolean bSelectableParam) {
    bSelectable = bSelectableParam;
  }

  /**
   * Does nothing while hidden; otherwise selects the last row if selection is allowed and scrolls
   * to the last page, with scrollTo clamping the start to 0 for short lists.
   */
  public void scrollToEnd() {

    if (fVisible) {
      if (bSelectable) {
        selectionModel.setSelectionInterval(getNrOfRows() - 1,
            getNrOfRows() - 1);
      }
      scrollTo(fModel.getRowCount() - getNrOfVisibleLines());
    }
  }

  /**
   * Sum of the column widths; drag compares it with the zone width when the last column is
   * involved.
   */
  private int getPreferredWidth() {
    int iWidth = 0;
    for (int i = 0; i < fModel.getColumnCount(); i++) {
      iWidth += getColumnWidth(i);
    }

    return iWidth + SCROLLBAR_WIDTH;
  }

  private Rectangle getLineRectangle(int iLineIndex) {
    int iX = 0;
    for (int i = 0; i < fModel.getColumnCount(); i++) {
      iX += getColumnWidth(i);
    }
    int lineHeight = getLineHeight();
    return new Rectangle(1, getLineHeight() * (iLineIndex - iFirstVisibleLine + 1), iX, lineHeight);
  }

  /**
   * Passes the top row as value, the visible line count as extent and 0..rowCount as range.
   */
  public void updateScrollBar() {
    if (scbBar != null) {
      scbBar.setValues(iFirstVisibleLine, getNrOfVisibleLines(), 0,
          fModel.getRowCount());
    }
  }

  private synchronized void invalidateWrapping() {

  }

  /**
   * Suspends painting until acceptRepaint is called.
   */
  public void ignoreRepaint() {
    fIgnoreRepaint = true;
  }

  public void acceptRepaint() {
    fIgnoreRepaint = false;
    updateScrollBar();
  }

  /**
   * Scratch rectangles reused by paint and the rectangle helpers so no objects are allocated per
   * cell.
   */
  private Rectangle recLine = new Rectangle();
  private Rectangle clipRecLine = new Rectangle();
  private Rectangle zone = new Rectangle();

  /**
   * Draws the list: background, cells, header and separator lines.
   */
  @Override
  public synchronized void paint(GraphicContext g) {

    if (fModel == null) {
      return;
    }

    // The first paint resolves the paired scrollbar by name and subscribes to it; while it cannot
    // be found nothing is drawn.
    if (scbBar == null) {
      scbBar = ((ScrollbarControl) fView.getControlByName(fScrollbarName));
      if (scbBar == null) {
        log.debug("No scrollbar control {} for list {}", fScrollbarName, getName());
        return;
      }
      updateScrollBar();
      scbBar.addAdjustmentListener(this);
    }

    if (fIgnoreRepaint) {
      return;
    }

    int iWidth = fZone.width;
    int iHeight = fZone.height;

    GraphicContext graBuffer = g;

    // Translates to the control's origin so rectangles from the helper methods, which start at
    // 0,0, can be drawn directly.
    graBuffer.pushTransform(AffineTransform.getTranslateInstance(fZone.x, fZone.y));

    // First draw the background
    if (!fNaked && getBackground() != null) {
      graBuffer.setColor(getBackground());
      graBuffer.fillRect(0, 0, iWidth, iHeight);
    }
    else if (fBorder) {
      graBuffer.setColor(fLineColor);
      graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
    }

    // Then prepare the foreground color for text drawing
    graBuffer.setColor(getForeground());

    // Draw the list
    int iLineHeight = getLineHeight();

    // Local bounds of the control, used to trim each column strip before clipping.
    zone.setBounds(0, 0, fZone.width, fZone.height);

    // The model is read under its read lock for all row and header drawing and unlocked in
    // finally, so writers cannot change rows while they are drawn.
    fModel.getReadWriteLock()
      .readLock()
      .lock();
    try {
      // Last row index to draw: one row past the fully visible lines so a partial bottom row is
      // drawn, capped at the last model row. Example: 50 rows, top row 45 and 11 visible lines
      // give 56 >= 50, so lastLine is 49.
      int lastLine = iFirstVisibleLine + getNrOfVisibleLines() >= fModel.getRowCount() ? fModel.getRowCount() - 1
          : iFirstVisibleLine + getNrOfVisibleLines();

      // Cell backgrounds for renderers that draw them separately
      for (int k = 0; k < fModel.getColumnCount(); k++) {
        // First pass: renderers that separate background from content paint every visible cell
        // background of their column before any content, clipped to the column strip.
        CellRenderer columnRenderer = getColumnRenderer(k);
        if (columnRenderer.hasSeparateRenderBackground()) {
          getColumnRectangle(k, recLine);
          clipRecLine.setBounds(recLine);
          GraphicUtilities.intersectRect(clipRecLine, zone);
          if (clipRecLine.height > 0 && clipRecLine.width > 0) {
            g.clipRect(fZone.x + clipRecLine.x, fZone.y + clipRecLine.y, clipRecLine.width, clipRecLine.height);
            for (int i = iFirstVisibleLine; i <= lastLine; i++) {
              getColumnRectangle(i, k, recLine);
              // A cell counts as selected only when it is the lowest selected row and selection is
              // enabled.
              columnRenderer.renderBackground(g, this, fModel.getValueAt(i, k), i, k, i == selectionModel.getMinSelectionIndex() && bSelectable, recLine,
                  fModel.getColumnOrientation(k));
            }
            g.setClip(null);
          }
        }
      }
      // Then the header backgrounds
      for (int i = 0; i < fModel.getColumnCount(); i++) {
        getHeaderColumnRectangle(0, i, recLine);
        String colname = fModel.getColumnName(i);
        headerCellRenderer.renderBackground(g, this, (colname != null ? colname : ""), -1, i, false, recLine,
            fModel.getColumnOrientation(i));
      }

      // Second pass: cell contents column by column, clipped to the column strip so long text
      // cannot spill into the neighbouring column.
      for (int k = 0; k < fModel.getColumnCount(); k++) {
        CellRenderer columnRenderer = getColumnRenderer(k);
        getColumnRectangle(k, recLine);
        clipRecLine.setBounds(recLine);
        GraphicUtilities.intersectRect(clipRecLine, zone);
        if (clipRecLine.height > 0 && clipRecLine.width > 0) {
          g.clipRect(fZone.x + clipRecLine.x, fZone.y + clipRecLine.y, clipRecLine.width, clipRecLine.height);
          for (int i = iFirstVisibleLine; i <= lastLine; i++) {
            getColumnRectangle(i, k, recLine);
            columnRenderer.render(g, this, fModel.getValueAt(i, k), i, k, i == selectionModel.getMinSelectionIndex() && bSelectable, recLine,
                fModel.getColumnOrientation(k));
          }
          g.setClip(null);
        }
      }

      // Clip to the whole control for the frame images and the header text.
      g.setClip(fZone);
      if (frame_top != null) {
        // frame_top is placed at the y of the first visible body row, which is just under the
        // header.
        getColumnRectangle(iFirstVisibleLine, 0, recLine);
        graBuffer.drawTiledImage(frame_top, 0, recLine.y, fZone.width, frame_top.getHeight());
      }
      if (frame_bottom != null) {
        graBuffer.drawTiledImage(frame_bottom, 0, fZone.height
            - frame_bottom.getHeight(), fZone.width, frame_bottom.getHeight());
      }
      for (int i = 0; i < fModel.getColumnCount(); i++) {
        getHeaderColumnRectangle(0, i, recLine);
        String colname = fModel.getColumnName(i);
        headerCellRenderer.render(g, this, (colname != null ? colname : ""), -1, i, false, recLine,
            fModel.getColumnOrientation(i));
      }

      // draw extraline
      int iX = 0;
      // Vertical separators 2 px left of each column's right edge, for every column except the
      // last; the 2 px match the width reduction in getColumnRectangle.
      for (int i = 0; i < fModel.getColumnCount() - 1; i++) {
        getHeaderColumnRectangle(0, i, recLine);
        graBuffer.setColor(fLineColor);
        graBuffer.drawLine(iX + getColumnWidth(i) - 2, 1, iX + getColumnWidth(i)
            - 2, iHeight - 1);
        iX += getColumnWidth(i);
      }

    } finally {
      g.setClip(null);
      fModel.getReadWriteLock()
        .readLock()
        .unlock();
    }

    if (!fNaked) {
      // Draw the header lines
      graBuffer.setColor(fLineColor);
      // The non-naked style draws the divider at y = iLineHeight - 1, using the body row height,
      // and outlines the control.
      graBuffer.drawLine(0, iLineHeight - 1, iWidth - 1, iLineHeight - 1);

      // Draw the rectangle
      graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
    }
    else {
      // draw the header bottom limit of the list
      graBuffer.setColor(fLineColor);
      // The naked style draws the divider at the header rectangle's height.
      getHeaderColumnRectangle(0, 0, recLine);
      graBuffer.drawLine(0, recLine.height, iWidth - 1, recLine.height);
    }

    // End
    graBuffer.popTransform();
    drawDebug(g);
  }

  /**
   * Lookup order is the global cellRenderer, then the per-column map, then the class default for
   * the model's column class. It returns null when none match, for example for an interface column
   * class, since an interface has no superclass leading to the Object entry.
   */
  private CellRenderer getColumnRenderer(int column) {
    CellRenderer renderer = cellRenderer;
    if (renderer == null) {
      renderer = getModelColumnRenderer(column);
      if (renderer == null) {
        renderer = getDefaultRenderer(getModel().getColumnClass(column));
      }
    }
    return renderer;
  }

  public CellRenderer getModelColumnRenderer(int column) {
    return columnRenderer.get(column);
  }

  /**
   * Styles the renderer like the body defaults; if no row height is cached yet, this renderer's
   * height becomes the one used for body layout.
   */
  public void setModelColumnRenderer(int column, CellRenderer renderer) {
    renderer.attach(this);
    if (renderer instanceof AbstractCellRenderer) {
      AbstractCellRenderer cr = (AbstractCellRenderer) renderer;
      cr.setFont(getFont());
      cr.setBackground(0, background[0]);
      cr.setBackground(1, background[1]);
      cr.setForeground(getForeground());
      cr.setSelectionBackground(selectionBackground);
      cr.setSelectionForeground(selectionForeground);
      cr.setMinLineHeight(minlineHeight);
    }
    if (lineHeight == -1) {
      lineHeight = renderer.getLineHeight();
    }
    columnRenderer.put(column, renderer);
  }

  /**
   * Recursive superclass walk: Double finds its own entry, Integer misses and then finds the
   * Number entry. It returns null once the walk passes Object without a match.
   */
  public CellRenderer getDefaultRenderer(Class<?> columnClass) {
    if (columnClass == null) {
      return null;
    }
    else {
      CellRenderer renderer = defaultRenderersByColumnClass.get(columnClass);
      if (renderer != null) {
        return renderer;
      }
      else {
        return getDefaultRenderer(columnClass.getSuperclass());
      }
    }
  }

  /**
   * A null renderer removes the class entry, so lookups for that class fall through to its
   * superclass's renderer.
   */
  public void setDefaultRenderer(Class<?> columnClass, CellRenderer renderer) {
    if (renderer != null) {
      if (renderer instanceof AbstractCellRenderer) {
        AbstractCellRenderer cr = (AbstractCellRenderer) renderer;
        cr.setFont(getFont());
        cr.setBackground(0, background[0]);
        cr.setBackground(1, background[1]);
        cr.setForeground(getForeground());
        cr.setSelectionBackground(selectionBackground);
        cr.setSelectionForeground(selectionForeground);
        cr.setMinLineHeight(minlineHeight);
      }
      defaultRenderersByColumnClass.put(columnClass, renderer);
    }
    else {
      defaultRenderersByColumnClass.remove(columnClass);
    }

  }

  /**
   * Body cell rectangle: offset from the top visible row times the cached lineHeight, shifted
   * below the header; paint calls getLineHeight first so the cache is filled.
   */
  private void getColumnRectangle(int row, int col, Rectangle r) {
    getColumnRectangle(lineHeight, row, col, r);
    r.y += headerLineHeight;
  }

  /**
   * Header cell: same x and width, headerLineHeight high and pinned to y 0 whatever the scroll
   * position.
   */
  private void getHeaderColumnRectangle(int row, int col, Rectangle r) {
    getColumnRectangle(headerLineHeight, row, col, r);
    r.y = 0;
  }

  /**
   * x is the sum of the widths of earlier columns, and the width is the column width minus 2 to
   * leave room for the separator line. Example: widths 100, 80 and 120 give column 2 an x of 180
   * and a width of 118.
   */
  private void getColumnRectangle(int lineHeight, int row, int col, Rectangle r) {
    int iX = 0;
    for (int i = 0; i < col; i++) {
      iX += getColumnWidth(i);
    }
    r.setBounds(iX, lineHeight * (row - iFirstVisibleLine), getColumnWidth(col) - 2, lineHeight);
  }

  /**
   * Strip covering one column over all drawn body rows, from the bottom of the header down to
   * lastLine, with lastLine computed as in paint.
   */
  private void getColumnRectangle(int col, Rectangle r) {
    getColumnRenderer(col);

    int iX = 0;
    for (int i = 0; i < col; i++) {
      iX += getColumnWidth(i);
    }
    int lastLine = iFirstVisibleLine + getNrOfVisibleLines() >= fModel.getRowCount() ? fModel.getRowCount() - 1
        : iFirstVisibleLine + getNrOfVisibleLines();
    r.setBounds(iX, headerLineHeight, getColumnWidth(col) - 2, lineHeight * (lastLine - iFirstVisibleLine + 1));
  }

  /**
   * A scrollbar move changes the top row without writing back to the scrollbar, which already
   * holds the value, and then records the selected row's new offset.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    if (e.getAdjustable() == scbBar) {
      scrollTo(e.getValue(), false);
      selectedLineDelta = getSelectedRow() - iFirstVisibleLine;
    }
  }

  /**
   * A double click on the body fires an ActionEvent with command XLIST; any y below the header
   * counts, even below the last row. The point is shifted to local coordinates for the test and
   * back before returning, and other presses start a MouseListAction through the view.
   */
  @Override
  public boolean mousePressed(MouseEvent e) {
    if (e.getClickCount() == 2) {
      e.translatePoint(-fZone.x, -fZone.y);
      if (getRowAtPixel(e.getY()) >= 0) {
        processActionEvent(new ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED,
            "XLIST"));
      }

      e.translatePoint(fZone.x, fZone.y);
      return true;
    }
    return fView.registerMouseAction(new MouseListAction(), e);
  }

  /** get a mouse event to manage the sort */
  @Override
  public void mouseClicked(MouseEvent event) {
    event.translatePoint(-fZone.x, -fZone.y);

    // only headers are clickable
    if (getRowAtPixel(event.getY()) == -1) {
      // Column under the pointer within the header band; the click count and the shift and
      // control-or-meta state go to the sorting chooser if one is set.
      int column = getHeaderColumnAtPixel(event.getX(), event.getY());
      int clicks = event.getClickCount();
      if (clicks >= 1 && column != -1 && tableComparatorChooser != null) {
        boolean shift = event.isShiftDown();
        boolean control = event.isControlDown() || event.isMetaDown();
        tableComparatorChooser.columnClicked(column, clicks, shift, control);
      }
    }

    event.translatePoint(fZone.x, fZone.y);
  }

  /**
   * Gesture handler that the view drives through begin, drag and end; it keeps the scrollbar value
   * at press time so drag can scroll relative to it.
   */
  public class MouseListAction implements View.MouseAction {
    private int initialValue;

    /**
     * Claims the gesture only when selection is enabled, and fires XLIST for a double click.
     */
    public boolean begin(MouseEvent event, Point p) {
      listHasScrolled = false;
      if (scbBar != null) {
        initialValue = scbBar.getValue();
      }

      event.translatePoint(-fZone.x, -fZone.y);
      if (bSelectable) {
        if (event.getClickCount() == 2) {
          processActionEvent(new ActionEvent(EventListControl.this, java.awt.event.ActionEvent.ACTION_PERFORMED,
              "XLIST"));
        }

        event.translatePoint(fZone.x, fZone.y);
        return true;
      }
      event.translatePoint(fZone.x, fZone.y);
      return false;
    }

    /**
     * Each call either resizes columns, when the previous pointer x lies within 4 px of a
     * separator, or scrolls by whole lines relative to the press position. The points are in view
     * coordinates, hence fZone.x is subtracted for the separator test.
     */
    public boolean drag(MouseEvent event, Point first, Point old, Point cur) {
      event.translatePoint(-fZone.x, -fZone.y);
      if (bEnabled && event.getX() < getSize().width - SCROLLBAR_WIDTH) {
        // On verifie s'il ne se produit pas une operation de redimensionnement
        iDraggedColumnSeparator = getColumnSeparator(old.getX() - fZone.x);

        if (iDraggedColumnSeparator != -1) {
          // Widening a column shrinks the next one by the same amount, so the total width stays
          // the same. Example: widths 100 and 80 with a minimum of 40 and a +50 drag would leave
          // 30, so nothing changes.
          int iDeltaX = cur.getX() - old.getX();
          if (getColumnWidth(iDraggedColumnSeparator) + iDeltaX >= fModel.getMinColumnSize(iDraggedColumnSeparator)) {
            if (iDraggedColumnSeparator == fModel.getColumnCount() - 1) {
              if (!(getPreferredWidth() >= getSize().width && iDeltaX > 0)) {
                // Evite que la derniere
                // colonne
                // n'agrandisse davantage que
                // prevu
              }
              else {
                return false;
              }
            }
            else {
              if (getColumnWidth(iDraggedColumnSeparator + 1) - iDeltaX < fModel.getMinColumnSize(iDraggedColumnSeparator + 1)) {
                return true;
              }
              setColumnWidth(iDraggedColumnSeparator + 1, getColumnWidth(iDraggedColumnSeparator + 1) - iDeltaX);
            }
            setColumnWidth(iDraggedColumnSeparator, getColumnWidth(iDraggedColumnSeparator) + iDeltaX);
            invalidateWrapping();
          }
          if (iFirstVisibleLine > fModel.getRowCount() - 1) {
            scrollTo(fModel.getRowCount() - 1);
          }
        }

        // Dragging inside the list scrolls it through the scrollbar
        else if (scbBar != null) {
          // Whole lines dragged since the press: 55 px down with 18 px rows gives 3, so the value
          // becomes initialValue - 3 and earlier rows come into view. The list's top row is not
          // set here; it follows the scrollbar through adjustmentValueChanged.
          int deltaValue = (cur.y - first.y) / lineHeight;
          scbBar.setValue(initialValue - deltaValue);
          scbBar.fireAdjustments(1, 1);
          scbBar.computeThumbRect();

          // A move of at least one line marks the gesture as a scroll, so end() will not select a
          // row.
          if (Math.abs(deltaValue) > 0) {
            listHasScrolled = true;
            selectedLineDelta = getSelectedRow() - iFirstVisibleLine;
          }
        }
      }
      event.translatePoint(fZone.x, fZone.y);
      return true;
    }

    /**
     * When a click did not scroll the list, selects the row under the pointer if it exists in the
     * model and records its offset from the top row.
     */
    public boolean end(MouseEvent event, Point p) {
      event.translatePoint(-fZone.x, -fZone.y);
      if (bSelectable && !listHasScrolled) {
        // On selectionne une ligne de la liste
        int iRow = getRowAtPixel(event.getY());
        if (iRow >= 0 && iRow < fModel.getRowCount()) {
          selectionModel.setSelectionInterval(iRow, iRow);
          selectedLineDelta = getSelectedRow() - iFirstVisibleLine;
        }
      }
      event.translatePoint(fZone.x, fZone.y);
      return true;
    }

    public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur,
        int display) {
    }

    public void done(MouseEvent e) {
    }

  }

  /**
   * Size of the control's zone, used by the width checks in drag and mouseMoved.
   */
  public Dimension getSize() {
    return new Dimension(fZone.width, fZone.height);
  }

  @Override
  public boolean mouseWheelMoved(MouseWheelEvent e) {
    // Wheel units move the top row directly and update the scrollbar; scrollTo clamps the result.
    scrollTo(iFirstVisibleLine + e.getUnitsToScroll(), true);
    return true;
  }

  @Override
  public void mouseMoved(MouseEvent event) {
    event.translatePoint(-fZone.x, -fZone.y);
    if (bEnabled) {
      // D'abord on teste si On sort ou non de l'etat de draggage
      if (iMouseStatus == MOUSE_DRAGGING
          && (getColumnSeparator(event.getX()) == -1 || event.getX() >= getSize().width - SCROLLBAR_WIDTH)) {
        iMouseStatus = MOUSE_DEFAULT;
        if (isJDK11()) {
          try {
            fView.setCursor(CursorManager.DEFAULT_CURSOR);
          } catch (Exception excpt) {
          }
        }
      }
      // Puis si l'on rentre
      else if (iMouseStatus == MOUSE_DEFAULT
          && event.getX() < getSize().width - SCROLLBAR_WIDTH) {
        iDraggedColumnSeparator = getColumnSeparator(event.getX());
        if (iDraggedColumnSeparator != -1) {
          iColumnDraggedX = event.getX();
          iMouseStatus = MOUSE_DRAGGING;
          if (isJDK11()) {
            try {
              fView.setCursor(CursorManager.E_RESIZE_CURSOR);
            } catch (Exception excpt) {
            }
          }
        }
      }
    }
    event.translatePoint(fZone.x, fZone.y);
  }

  /**
   * Scrolls and also moves the scrollbar.
   */
  public void scrollTo(int iLineParam) {
    scrollTo(iLineParam, true);
  }

  /**
   * Clamps the target to 0..rowCount-visibleLines so the last page stays full: 100 rows with 11
   * visible turn a target of 95 into 89, and fewer rows than visible lines give 0.
   */
  private void scrollTo(int iLineParam, boolean bUpdateScrollBar) {
    if (fModel == null) {
      return;
    }

    if (iLineParam >= fModel.getRowCount() - getNrOfVisibleLines()) {
      iLineParam = fModel.getRowCount() - getNrOfVisibleLines();
    }
    if (iLineParam < 0) {
      iLineParam = 0;
    }

    // With an empty model 0 is not below rowCount, so the top row stays unchanged; a change
    // updates the scrollbar only when asked and repaint is not suspended.
    if (iLineParam >= 0 && iLineParam < fModel.getRowCount()
        && iLineParam != iFirstVisibleLine) {
      iFirstVisibleLine = iLineParam;
      if (!fIgnoreRepaint) {
        if (bUpdateScrollBar) {
          updateScrollBar();
        }
      }
    }
  }

  private int getRowOfLine(int iLineParam) {
    return iLineParam;
  }

  /**
   * y values up to the header height give -1; lower ones give the top row plus whole row steps.
   * Example: header 20, rows 18 and top row 10 map y 60 to 10 + 40/18 = 12. The result is not
   * capped at rowCount.
   */
  private int getRowAtPixel(int iYParam) {
    return iYParam > headerLineHeight ? getRowOfLine(iFirstVisibleLine + (iYParam - headerLineHeight)
        / getColumnRenderer(0).getLineHeight())
        : -1;
  }

  /**
   * Finds the header column containing x, counting from x = 1; a point on a boundary matches the
   * left column because both ends of each range are inclusive.
   */
  private int getHeaderColumnAtPixel(int x, int y) {
    int iWidth = getSize().width;

    if (x >= 1 && x <= iWidth - 1 && y >= 1 && y <= headerLineHeight) {
      int iX = 1;
      for (int i = 0; i < fModel.getColumnCount(); i++) {
        if (x >= iX && x <= iX + getColumnWidth(i)) {
          return i;
        }
        iX += getColumnWidth(i);
      }
    }
    return -1;
  }

  /**
   * Returns the column whose right edge lies within 4 px of x, checking every edge except the
   * outer right one. Example: widths 100 and 80 in three columns give edges at 100 and 180, so x
   * 97 returns 0 and x 183 returns 1.
   */
  private int getColumnSeparator(int iXParam) {
    int iX = 0;
    for (int i = 0; i < fModel.getColumnCount() - 1; i++) {
      iX += getColumnWidth(i);
      if (iX - 4 <= iXParam && iXParam <= iX + 4) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Decides from the java.version and java.vendor system properties whether the cursor changes in
   * mouseMoved are attempted.
   */
  private boolean isJDK11() {
    if (isNetscape() && System.getProperty("java.version").startsWith("1.1")) {
      return System.getProperty("java.version").compareTo("1.1.4") >= 0;
    }
    return !System.getProperty("java.version").startsWith("1.0");
  }

  private boolean isNetscape() {
    return System.getProperty("java.vendor").startsWith("Netscape");
  }

  public synchronized void addItemListener(ItemListener listener) {
    listeners.add(ItemListener.class, listener);
  }

  public synchronized void removeItemListener(ItemListener listener) {
    listeners.remove(ItemListener.class, listener);
  }

  public synchronized ItemListener[] getItemListeners() {
    return (ItemListener[]) getListeners(ItemListener.class);
  }

  @Override
  public synchronized void addActionListener(ActionListener listener) {
    listeners.add(ActionListener.class, listener);
  }

  @Override
  public synchronized void removeActionListener(ActionListener listener) {
    listeners.remove(ActionListener.class, listener);
  }

  public synchronized ActionListener[] getActionListeners() {
    return (ActionListener[]) getListeners(ActionListener.class);
  }

  public EventListener[] getListeners(Class listenerType) {
    return listeners.getListeners(listenerType);
  }

  protected void processItemEvent(ItemEvent e) {
    ItemListener[] itemListeners = listeners.getListeners(ItemListener.class);
    for (ItemListener itemListener : itemListeners) {
      itemListener.itemStateChanged(e);
    }
  }

  /**
   * Delivers the event synchronously to each registered action listener, in the order the listener
   * list returns them.
   */
  protected void processActionEvent(ActionEvent e) {
    ActionListener[] actionListeners = getActionListeners();
    for (ActionListener actionListener : actionListeners) {
      actionListener.actionPerformed(e);
    }
  }

  /**
   * Wraps the element at the lowest selected index, or returns an empty array when nothing is
   * selected; unlike getSelectedRow it does not check bSelectable.
   */
  public Object[] getSelectedObjects() {
    if (selectionModel.getMinSelectionIndex() != -1) {
      return new Object[] { fModel.getElementAt(selectionModel.getMinSelectionIndex()) };
    }
    return new Object[0];
  }

  private synchronized int computeNrOfLines() {
    return fModel.getRowCount();
  }

  private Color foreground;

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color c) {
    foreground = c;
  }

  public boolean isForegroundSet() {
    return foreground != null;
  }

  public Color getBackground() {
    return background[0];
  }

  public void setBackground(Color c) {
    background[0] = c;
  }

  public boolean isBackgroundSet() {
    return background[0] != null;
  }

  /**
   * Identical bounds are ignored. Otherwise column widths are rebuilt from the model percentages,
   * replacing any manual resize, and the top row is reset through scrollTo.
   */
  @Override
  public void setBounds(int x, int y, int w, int h) {
    if (x == fZone.x && y == fZone.y && w == fZone.width && h == fZone.height) {
      return;
    }

    super.setBounds(x, y, w, h);
    recomputeColumnSize();
    scrollTo(0, false);
    updateScrollBar();
  }

  public void valueChanged(ListSelectionEvent e) {
  }

  /**
   * After a model change, puts the selected row back at its remembered screen offset, clamps the
   * top row to 0..rowCount-visibleLines and resyncs the scrollbar. The offset is not applied when
   * the selected index is 0.
   */
  public void tableChanged(TableModelEvent e) {
    if (bSelectable && getSelectedRow() > 0) {
      iFirstVisibleLine = getSelectedRow() - selectedLineDelta;
    }
    if (iFirstVisibleLine >= fModel.getRowCount() - getNrOfVisibleLines()) {
      iFirstVisibleLine = fModel.getRowCount() - getNrOfVisibleLines();
    }
    if (iFirstVisibleLine < 0) {
      iFirstVisibleLine = 0;
    }
    updateScrollBar();
  }

  public void clearSelection() {
    selectionModel.clearSelection();
  }

  /**
   * Renderer for Number
   *
   */
  public static class NumberCellRenderer extends DefaultCellRenderer {

    /**
     * Created on first use so subclasses can supply another format through createNumberFormat.
     */
    private NumberFormat formatter;

    public NumberCellRenderer(Control parent) {
      super(parent);
    }

    /**
     * Null becomes an empty string; other values go to the NumberFormat, which throws
     * IllegalArgumentException for a value that is not a number.
     */
    @Override
    public String valueToString(Object value) {

      if (formatter == null) {
        formatter = createNumberFormat();
      }

      if (value != null) {
        return formatter.format(value);
      }
      else {
        return "";
      }
    }

    /**
     * Number format of the default locale.
     */
    protected NumberFormat createNumberFormat() {
      return NumberFormat.getInstance();
    }
  }

  /**
   * Renderer for double
   *
   */
  public static class DoubleCellRenderer extends NumberCellRenderer {

    public DoubleCellRenderer(Control parent) {
      super(parent);
    }

  }

  /**
   * Double with exact precision, determined by given format
   * 
   */
  public static class PrecisionDoubleCellRenderer extends NumberCellRenderer {

    private final String format;

    public PrecisionDoubleCellRenderer(String format, Control parent) {
      super(parent);
      this.format = format;
    }

    /**
     * The pattern is applied only when the default format is a DecimalFormat; otherwise that
     * format is used unchanged.
     */
    @Override
    protected NumberFormat createNumberFormat() {
      NumberFormat fmt = NumberFormat.getInstance();
      if (fmt instanceof DecimalFormat) {
        ((DecimalFormat) fmt).applyPattern(format);
      }
      return fmt;
    }
  }

  /**
   * Renderer for percentages; negative values are shown as "-"
   *
   */
  public static class PercentCellRenderer extends NumberCellRenderer {

    public PercentCellRenderer(Control parent) {
      super(parent);
    }

    @Override
    public NumberFormat createNumberFormat() {
      // The percent format multiplies by 100, so 0.25 is shown as 25 percent.
      return NumberFormat.getPercentInstance();
    }

    @Override
    public String valueToString(Object value) {
      // Only values whose integer part is negative show as "-": -0.5 truncates to 0 and is still
      // formatted, as minus 50 percent.
      if (value instanceof Number && ((Number) value).intValue() < 0) {
        return "-";
      }
      return super.valueToString(value);
    }
  }

  /**
   * Renderer for Calendar values, showing date and time
   *
   */
  public static class CalendarDateTimeCellRenderer extends CalendarDateCellRenderer {

    public CalendarDateTimeCellRenderer(Control parent) {
      super(parent);
      // Replaces the short date format set by the superclass constructor with a short date and
      // time format.
      setFormat(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT));
    }
  }

  public static class CalendarDateCellRenderer extends DefaultCellRenderer {

    protected DateFormat formatter;

    public CalendarDateCellRenderer(Control parent) {
      super(parent);
      setFormat(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT));
    }

    @Override
    public String valueToString(Object value) {
      // The formatter takes the value's own calendar, so its time zone is used, then formats its
      // time; any other value, including null, renders as an empty string. The single formatter is
      // changed on each call.
      if (value != null && value instanceof Calendar) {
        formatter.setCalendar((Calendar) value);
        return formatter.format(((Calendar) value).getTime());
      }
      else {
        return "";
      }
    }

    protected void setFormat(DateFormat format) {
      formatter = format;
    }
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      // Resyncs the scrollbar with the current rows when the control is shown.
      updateScrollBar();
    }
  }
  /**
   * -1 marks a height not yet computed; getLineHeight fills lineHeight from column 0's renderer
   * and setModelColumnRenderer can fill it earlier, and after that it is never recomputed.
   */
  private int lineHeight = -1;
  private int headerLineHeight = -1;

  /**
   * The row height comes from column 0's renderer, so every column shares it.
   */
  private int getLineHeight() {
    if (lineHeight == -1) {
      lineHeight = getColumnRenderer(0).getLineHeight();
    }
    return lineHeight;
  }

  private int getHeaderLineHeight() {
    if (headerLineHeight == -1) {
      headerLineHeight = headerCellRenderer.getLineHeight();
    }
    return headerLineHeight;
  }

}
