/*
 * Shows a fixed, non-interactive table of strings set up from UI properties keyed by the control's
 * name. The constructor reads the column and line counts, headers, widths, orientations and
 * colors, and applies the column settings through setters that check array lengths. Each column
 * keeps two parallel Vectors, one of cell strings and one of cell colors, and row insertion writes
 * to every column at the same index so they stay equal in length. paint draws the cells first,
 * then the header band, separator lines and header texts, then the frame. Positions come from
 * summing earlier column widths and from the font's line height.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.Arrays;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticListControl extends Control
{
    private static final Logger log = LoggerFactory.getLogger(StaticListControl.class);

    /**
     * One Vector per column; element i of each holds the text of row i, and getNrOfRows reads the
     * row count from column 0.
     */
    private Vector[] vecContent;
    /**
     * Parallel to vecContent with the same column and row indices, holding the Color each cell is
     * drawn in; new rows start with DEFAULT_COLOR.
     */
    private Vector[] vecColor;
    private int iNrOfColumns;
    /**
     * Read once from the nblines property; within this class only setCellColor consults it.
     */
    private final int iNrOfLines;
    /**
     * Pixel width of each column; a column's x position is the sum of the widths before it, and
     * separators and text positions all derive from these.
     */
    private int[] iColumnWidth;
    /**
     * Holds LEFT, RIGHT, FLOW or CENTER per column; paint centers any value that is neither LEFT
     * nor RIGHT.
     */
    private int[] iColumnOrientation;
    private String[] strColumnHeader;
    private Color fHeaderColor;
    private Color foreground;
    private Color background;

    // static variables
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int FLOW = 2;
    public static final int CENTER = 3;

    /**
     * Pixels above and below the text in a line; getLineHeight counts it twice.
     */
    private static final int VERTICAL_CELL_SPACING = 2;
    /**
     * Padding at each side of a cell, so text gets the column width minus 8 pixels.
     */
    private static final int HORIZONTAL_CELL_SPACING = 4;

    private Font DEFAULT_FONT = Font.newFont ("Courier", Font.PLAIN, 12f);
    private static final int MINIMUM_COLUMNWIDTH = 50;
    private static final Color DEFAULT_COLOR = Color.black;

    private Font fFont = Font.newFont ("Courier", Font.PLAIN, 12f);
    private Font fHeaderFont = Font.newFont ("Courier", Font.PLAIN, 12f);
    private Color fLineColor = Color.black;
    /**
     * Set when the naked property exists; it turns off the background fill, the header band and
     * the black frame and rule.
     */
    private boolean fNaked;

    private double[] iColumnPercents;

    public StaticListControl (View father,
                              String strNameParam,
                              UIProperties ui,
                              UIProperties text)
    {
        super (father, strNameParam, ui, text);

        // Both counts are required: a missing property gives getProperty null, and
        // Integer.parseInt then throws NumberFormatException.
        int iNrOfColumnsParam = Integer.parseInt (ui.getProperty (strNameParam + ".nbcolumns"));
        this.iNrOfLines = Integer.parseInt (ui.getProperty (strNameParam + ".nblines"));
        // At least one column is allocated, so vecContent[0] exists for the row methods even when
        // nbcolumns is 0. bKeepOldSettings is false because there are no earlier columns to keep.
        setNrOfColumns (Math.max (iNrOfColumnsParam, 1), false);

        boolean hasHeader = false;
        boolean hasSize = false;
        boolean hasOrientation = false;
        boolean hasPercent = false;

        // If any column sets a key of a given kind, the whole array replaces the defaults. Columns
        // without that key then get 0, 0.0, an empty header or LEFT.
        String[] headers = new String[iNrOfColumnsParam];
        Arrays.fill (headers, "");
        int[] sizes = new int[iNrOfColumnsParam];
        int[] orientations = new int[iNrOfColumnsParam];
        double[] percent = new double[iNrOfColumnsParam];

        for (int i = 0; i < iNrOfColumnsParam; i++)
        {
            if (ui.getProperty (strNameParam + ".header." + i) != null)
            {
                // The header property holds a key, and the shown text is looked up through
                // fStrings.
                headers[i] = fStrings.getString (ui.getProperty (strNameParam + ".header." + i));
                hasHeader = true;
            }
            if (ui.getProperty (strNameParam + ".colwidth." + i) != null)
            {
                sizes[i] = Integer.parseInt (ui.getProperty (strNameParam + ".colwidth." + i));
                hasSize = true;
            }
            if (ui.getProperty (strNameParam + ".colwidthp." + i) != null)
            {
                percent[i] = Double.parseDouble (ui.getProperty (strNameParam + ".colwidthp." + i));
                hasPercent = true;
            }
            if (ui.getProperty (strNameParam + ".orientation." + i) != null)
            {
                String ori = ui.getProperty (strNameParam + ".orientation." + i);
                // Matching ignores case; an unrecognised value leaves 0, which is LEFT, but still
                // sets hasOrientation.
                if (ori.equalsIgnoreCase ("LEFT"))
                    orientations[i] = LEFT;
                else if (ori.equalsIgnoreCase ("RIGHT"))
                    orientations[i] = RIGHT;
                else if (ori.equalsIgnoreCase ("FLOW"))
                    orientations[i] = FLOW;
                else if (ori.equalsIgnoreCase ("CENTER"))
                    orientations[i] = CENTER;
                hasOrientation = true;
            }
        }

        // Each color is read only when its property exists, so foreground, background and header
        // color otherwise stay null until a setter runs.
        if (ui.getProperty (strNameParam + ".background") != null)
            background = GraphicUtilities.getColor (ui, strNameParam + ".background");
        if (ui.getProperty (strNameParam + ".foreground") != null)
            foreground = GraphicUtilities.getColor (ui, strNameParam + ".foreground");
        if (ui.getProperty (strNameParam + ".headercolor") != null)
            fHeaderColor = GraphicUtilities.getColor (ui, strNameParam + ".headercolor");
        if (ui.getProperty (strNameParam + ".naked") != null)
            fNaked = true;
        if (ui.getProperty (strNameParam + ".line_color") != null)
            fLineColor = GraphicUtilities.getColor (ui, strNameParam + ".line_color");

        // These run after setNrOfColumns because each setter compares the array length with
        // iNrOfColumns.
        if (hasHeader)
            setColumnHeaders (headers);
        if (hasSize)
            setColumnWidths (sizes);
        if (hasPercent)
            setColumnPercents (percent);
        if (hasOrientation)
            setColumnOrientations (orientations);
    }

    /**
     * Takes the array only when it has one entry per column, otherwise ignores the call; the array
     * is stored by reference.
     */
    public void setColumnHeaders (String[] strColumnHeaderParam)
    {
        if (strColumnHeaderParam.length == iNrOfColumns)
            strColumnHeader = strColumnHeaderParam;
    }

    /**
     * Same length rule as setColumnHeaders; the widths feed every position computed in paint.
     */
    public void setColumnWidths (int[] iColumnWidthParam)
    {
        if (iColumnWidthParam.length == iNrOfColumns)
            iColumnWidth = iColumnWidthParam;
    }

    public void setColumnPercents (double[] iColumnWidthParam)
    {
        if (iColumnWidthParam.length == iNrOfColumns)
            iColumnPercents = iColumnWidthParam;
    }

    /**
     * Same length rule; the values themselves are not checked.
     */
    public void setColumnOrientations (int[] iColumnOrientationParam)
    {
        if (iColumnOrientationParam.length == iNrOfColumns)
            iColumnOrientation = iColumnOrientationParam;
    }

    /**
     * Reallocates every per-column array for a new column count. With bKeepOldSettings, columns
     * below the old count keep content, colors, header, orientation and width; every other column
     * starts empty with an empty header, LEFT and MINIMUM_COLUMNWIDTH. Going from 2 to 3 columns
     * keeps columns 0 and 1 and adds a fresh column 2; going down drops the extra columns.
     */
    private void setNrOfColumns (int iNrOfColumnsParam, boolean bKeepOldSettings)
    {
        Vector[] vecContentOld = vecContent;
        Vector[] vecColorOld = vecColor;
        String[] strColumnHeaderOld = strColumnHeader;
        int[] iColumnOrientationOld = iColumnOrientation;
        int[] iColumnWidthOld = iColumnWidth;

        vecContent = new Vector[iNrOfColumnsParam];
        vecColor = new Vector[iNrOfColumnsParam];
        strColumnHeader = new String[iNrOfColumnsParam];
        iColumnOrientation = new int[iNrOfColumnsParam];
        iColumnWidth = new int[iNrOfColumnsParam];

        for (int i = 0; i < iNrOfColumnsParam; i++)
        {
            if (bKeepOldSettings && (i < iNrOfColumns))
            {
                vecContent[i] = vecContentOld[i];
                vecColor[i] = vecColorOld[i];
                strColumnHeader[i] = strColumnHeaderOld[i];
                iColumnOrientation[i] = iColumnOrientationOld[i];
                iColumnWidth[i] = iColumnWidthOld[i];
            }
            else
            {
                vecContent[i] = new Vector ();
                vecColor[i] = new Vector ();
                strColumnHeader[i] = "";
                iColumnOrientation[i] = LEFT;
                iColumnWidth[i] = MINIMUM_COLUMNWIDTH;
            }
        }

        // Updated only after the loop, since the loop compares against the old column count.
        iNrOfColumns = iNrOfColumnsParam;
    }

    /**
     * Gives each column new Vectors, so content and colors stay aligned at zero rows.
     */
    public synchronized void removeAllRows ()
    {
        for (int i = 0; i < iNrOfColumns; i++)
        {
            vecContent[i] = new Vector ();
            vecColor[i] = new Vector ();
        }
    }

    /**
     * Zone height divided by the line height, minus one line for the header; a 100 pixel zone with
     * 18 pixel lines gives 5 - 1 = 4.
     */
    public int getNrOfVisibleLines ()
    {
        int iNrOfVisibleLines = fZone.height / getLineHeight (fFont) - 1;
        int iPixelsLeft = fZone.height % getLineHeight (fFont);

        return iNrOfVisibleLines;
    }

    @Override
    public synchronized void paint (GraphicContext g)
    {
        int iWidth = fZone.width;
        int iHeight = fZone.height;

        // The child context is placed at fZone, so every coordinate below is relative to the
        // control's top-left corner.
        GraphicContext graBuffer = g.create (fZone.x, fZone.y, fZone.width, fZone.height);

        if (!fNaked && getBackground () != null)
        {
            graBuffer.setColor (getBackground ());
            graBuffer.fillRect (0, 0, iWidth, iHeight);
        }

        graBuffer.setColor (getForeground ());

        int iLineHeight = getLineHeight (fFont);

        graBuffer.setFont (fFont);
        // Every stored row is drawn; getNrOfVisibleLines puts no limit on this loop.
        for (int i = 0; i < getNrOfRows (); i++)
        {
            for (int k = 0; k < iNrOfColumns; k++)
            {
                Point pntPosition;

                // Cell text goes in as stored, without getFormatedText, so cells are not shortened
                // with "..." as headers are.
                if (iColumnOrientation[k] == RIGHT)
                    pntPosition = getRightTextPosition (k, i, (String) vecContent[k].elementAt (i));
                else if (iColumnOrientation[k] == LEFT)
                    pntPosition = getLeftTextPosition (k, i);
                else
                    pntPosition = getCenterTextPosition (k, i, (String) vecContent[k].elementAt (i));

                // Each cell sets its own color from vecColor, replacing the foreground set above.
                graBuffer.setColor ((Color) vecColor[k].elementAt (i));
                graBuffer.drawString ((String) vecContent[k].elementAt (i),
                                pntPosition.x,
                                pntPosition.y);
            }
        }

        graBuffer.setFont (fHeaderFont);

        // draw header
        if (!fNaked)
        {
            graBuffer.setColor (fHeaderColor);
            graBuffer.fillRect (1, 1, iWidth - 1, iLineHeight - 1);
        }

        // Separators start at x 1, sit 2 pixels left of each column's right edge and run the full
        // height; iX accumulates the widths column by column.
        int iX = 1;
        for (int i = 0; i < iNrOfColumns; i++)
        {
            graBuffer.setColor (fLineColor);
            graBuffer.drawLine (iX + iColumnWidth[i] - 2, 1, iX + iColumnWidth[i] - 2, iHeight - 1);
            iX += iColumnWidth[i];

            // Headers are shortened with the header font; a FLOW column's header comes back empty
            // from getFormatedText.
            String strHeader = getFormatedText (strColumnHeader[i], i, iColumnOrientation[i], fHeaderFont);

            Point pntPosition;

            if (iColumnOrientation[i] == RIGHT)
                pntPosition = getRightTextPosition (i, -1, strHeader, fHeaderFont);
            else if (iColumnOrientation[i] == LEFT)
                pntPosition = getLeftTextPosition (i, -1, fHeaderFont);
            else
                pntPosition = getCenterTextPosition (i, -1, strHeader, fHeaderFont);

            // Header text is drawn in white whatever fHeaderColor or the foreground is.
            graBuffer.setColor (Color.white);
            graBuffer.setFont (fHeaderFont);
            graBuffer.drawString (strHeader,
                            pntPosition.x,
                            pntPosition.y);
        }

        // The header rule and the frame come last, so nothing painted earlier covers them.
        if (!fNaked)
        {
            graBuffer.setColor (Color.black);
            graBuffer.drawLine (0, iLineHeight - 1, iWidth - 1, iLineHeight - 1);
            graBuffer.drawRect (0, 0, iWidth - 1, iHeight - 1);
        }

        graBuffer.dispose ();
    }

    @Override
    public String getType ()
    {
        return "StatusTextControl";
    }

    /**
     * Returns false, so presses are not handled by the list.
     */
    @Override
    public boolean mousePressed (MouseEvent e)
    {
        return false;
    }

    /**
     * Appends by inserting at the current row count of column 0.
     */
    public synchronized void addRow (String[] strRowParam)
    {
        insertRowAt (strRowParam, vecContent[0].size ());
    }

    /**
     * Ignored unless the row has exactly one string per column and the index lies from 0 to the
     * row count inclusive. Each column then gets its string and DEFAULT_COLOR at that index;
     * inserting at 0 into a 3-row list moves the old rows to 1 to 3.
     */
    public synchronized void insertRowAt (String[] strRowParam, int iRowIndex)
    {
        if (strRowParam.length == iNrOfColumns && iRowIndex >= 0 && iRowIndex <= vecContent[0].size ())
        {
            for (int i = 0; i < iNrOfColumns; i++)
            {
                vecContent[i].insertElementAt (strRowParam[i], iRowIndex);
                vecColor[i].insertElementAt (DEFAULT_COLOR, iRowIndex);
            }
        }
    }

    /**
     * Rows are bounded by the configured nblines and by the current row count; a call for any
     * other row is ignored.
     */
    public void setCellColor (int iColumnParam, int iRowParam, Color colorParam)
    {
        if (iColumnParam < this.iNrOfColumns && iRowParam >= 0 && iRowParam < this.iNrOfLines && iRowParam < getNrOfRows ())
            vecColor[iColumnParam].setElementAt (colorParam, iRowParam);
    }


    /**
     * Ascent plus descent of the cell font plus the spacing above and below; ascent 10 and descent
     * 3 give 10 + 3 + 4 = 17.
     */
    public int getLineHeight ()
    {
        return getFontMetrics (fFont).getAscent () + getFontMetrics (fFont).getDescent () + 2 * VERTICAL_CELL_SPACING;
    }

    /**
     * Same formula for any font; header positions pass fHeaderFont here.
     */
    public int getLineHeight (Font font)
    {
        return getFontMetrics (font).getAscent () + getFontMetrics (font).getDescent () + 2 * VERTICAL_CELL_SPACING;
    }

    private Point getRightTextPosition (int iColumnIndex,
                                        int iLineIndex,
                                        String strText)
    {
        return getRightTextPosition (iColumnIndex, iLineIndex, strText, fFont);
    }

    private Point getCenterTextPosition (int iColumnIndex,
                                         int iLineIndex,
                                         String strText)
    {
        return getCenterTextPosition (iColumnIndex, iLineIndex, strText, fFont);
    }

    /**
     * Adds half the space left after padding and text width to the left position: a 50 pixel
     * column with 20 pixel text lands 4 + (50 - 8 - 20) / 2 = 15 pixels from the column's edge.
     * The y comes from the two-argument getLeftTextPosition, which uses fFont, while the width is
     * measured with font.
     */
    private Point getCenterTextPosition (int iColumnIndex,
                                         int iLineIndex,
                                         String strText,
                                         Font font)
    {
        Point pntPosition;

        pntPosition = getLeftTextPosition (iColumnIndex, iLineIndex);

        return new Point (pntPosition.x + (iColumnWidth[iColumnIndex] - HORIZONTAL_CELL_SPACING * 2 - getFontMetrics (font).stringWidth (strText)) / 2, pntPosition.y);
    }

    /**
     * Adds the whole free space, so the text ends 4 pixels before the column's right edge; text
     * wider than the cell gives a negative shift. As in the center variant, y is based on fFont.
     */
    private Point getRightTextPosition (int iColumnIndex,
                                        int iLineIndex,
                                        String strText,
                                        Font font)
    {
        Point pntPosition = getLeftTextPosition (iColumnIndex, iLineIndex);

        return new Point (pntPosition.x +
                        (iColumnWidth[iColumnIndex] -
                        HORIZONTAL_CELL_SPACING * 2 -
                        getFontMetrics (font).stringWidth (strText)), pntPosition.y);
    }

    private Point getLeftTextPosition (int iColumnIndex, int iLineIndex)
    {
        return getLeftTextPosition (iColumnIndex, iLineIndex, fFont);
    }

    /**
     * x is the sum of earlier widths plus the padding, so widths 50 and 80 put column 2's text at
     * 134. The baseline of line n is lineHeight * (n + 2) minus descent and spacing, so the header
     * (n = -1) sits in the first band and row 0 in the second; a 20 pixel line with descent 3
     * gives row 0 a baseline of 40 - 3 - 2 = 35.
     */
    private Point getLeftTextPosition (int iColumnIndex, int iLineIndex, Font font)
    {
        int iX = 0;
        for (int i = 0; i < iColumnIndex; i++)
            iX += iColumnWidth[i];

        return new Point (iX + HORIZONTAL_CELL_SPACING, (getLineHeight (font) * (iLineIndex - 0 + 2)) - getFontMetrics (font).getDescent () - VERTICAL_CELL_SPACING);
    }

    /**
     * Band of row n: from x 1, as wide as all columns together, with its top n + 1 line heights
     * down, leaving the first band to the header.
     */
    private Rectangle getLineRectangle (int iLineIndex)
    {
        int iX = 0;
        for (int i = 0; i < iNrOfColumns; i++)
            iX += iColumnWidth[i];

        return new Rectangle (1, (getLineHeight () * (iLineIndex - 0 + 1)), iX, getLineHeight ());
    }

    public synchronized String getFormatedText (String strTextParam, int iColumnParam, int iOrientationParam)
    {
        return getFormatedText (strTextParam, iColumnParam, iOrientationParam, fFont);
    }

    /**
     * Text that fits in the column width minus 8 comes back unchanged. Otherwise "..." marks the
     * cut: RIGHT keeps the tail, LEFT keeps the head and CENTER both. Any other orientation, FLOW
     * included, returns an empty string.
     */
    public synchronized String getFormatedText (String strTextParam,
                                                int iColumnParam,
                                                int iOrientationParam,
                                                Font font)
    {
        FontMetrics fnmMetrics = getFontMetrics (font);
        // The same 8 pixels of padding as the text positions are removed.
        int iAvailableWidth = iColumnWidth[iColumnParam] - 2 * HORIZONTAL_CELL_SPACING;

        StringBuffer buf = new StringBuffer (strTextParam.length () + 2);

        int pointWidth = fnmMetrics.stringWidth ("...");

        if (iOrientationParam == LEFT ||
            iOrientationParam == RIGHT ||
            iOrientationParam == CENTER)
        {
            if (fnmMetrics.stringWidth (strTextParam) <= iAvailableWidth)
                return strTextParam;
            int width = 0;
            if (iOrientationParam == RIGHT || iOrientationParam == CENTER)
            {
                // Walks back from the last character while kept width plus dots plus the next
                // character stays below the limit; CENTER gives the tail only half the available
                // width. With 8 pixel characters, 24 pixel dots and 42 pixels free, RIGHT keeps
                // two characters, as 16 + 24 + 8 = 48 is not below 42.
                for (int i = strTextParam.length () - 1; width + pointWidth + fnmMetrics.charWidth (strTextParam.charAt (i)) < (iOrientationParam == CENTER ? iAvailableWidth / 2 : iAvailableWidth); i--)
                {
                    width += fnmMetrics.charWidth (strTextParam.charAt (i));
                    buf.insert (0, strTextParam.charAt (i));
                }

                buf.insert (0, "...");
            }
            if (iOrientationParam == LEFT || iOrientationParam == CENTER)
            {
                // CENTER puts the head in front of the tail's "...".
                for (int i = 0; width + pointWidth + fnmMetrics.charWidth (strTextParam.charAt (i)) < iAvailableWidth; i++)
                {
                    width += fnmMetrics.charWidth (strTextParam.charAt (i));
                    buf.insert (i, strTextParam.charAt (i));
                }

                // LEFT gets its dots after the head; for CENTER they already sit between head and
                // tail.
                if (iOrientationParam == LEFT)
                    buf.append ("...");
            }
        }

        return buf.toString ();
    }

    public void setHeaderColor (Color c)
    {
        this.fHeaderColor = c;
    }

    /**
     * Also overwrites this instance's DEFAULT_FONT; cell layout and line height follow the new
     * font on the next paint.
     */
    public void setFont (Font f)
    {
        this.fFont = f;
        DEFAULT_FONT = f;
    }

    public void setHeaderFont (Font f)
    {
        this.fHeaderFont = f;
    }

    public Color getForeground ()
    {
        return foreground;
    }

    public void setForeground (Color c)
    {
        this.foreground = c;
    }

    public boolean isForegroundSet ()
    {
        return foreground != null;
    }

    /**
     * paint fills the background only when this is non-null and the list is not naked.
     */
    public Color getBackground ()
    {
        return background;
    }

    public void setBackground (Color c)
    {
        this.background = c;
    }

    public boolean isBackgroundSet ()
    {
        return background != null;
    }

    /**
     * All row methods keep the columns the same length, so column 0 gives the row count.
     */
    public int getNrOfRows ()
    {
        return this.vecContent[0].size ();
    }
}
