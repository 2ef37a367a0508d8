package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

/**
 * Base renderer holding colors, font and an optional icon; offset and buffer are overwritten by
 * each layout call.
 */
public abstract class AbstractCellRenderer implements CellRenderer
{
	public static final int			VERTICAL_CELL_SPACING	= 2;
	public static final int			HORIZONTAL_CELL_SPACING	= 4;
	private Color					selectionBackground;
	private Color					selectionForeground;
	/**
	 * Two row colors, chosen by row parity in getBackground(int).
	 */
	private final Color[]			background				= new Color[2];
	private Color					foreground;
	private Font					font;
	private Control					parent;
	private Pixmap					icon;
	private int						minLineHeight;
	/**
	 * Written by the compute*TextOffset methods and read by render to place text.
	 */
	protected Point					offset					= new Point();
	protected IconList				icons					= new IconList();
	
	protected StringBuilder			buffer					= new StringBuilder(40);
	
	public abstract boolean hasSeparateRenderBackground();
	public abstract void renderBackground(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation);
	public abstract void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation);
	public abstract int getLineHeight();
	
	
	/**
	 * Shortens text to fit the cell minus 4 pixels of padding per side and marks the cut with "…".
	 * LEFT keeps the start, RIGHT keeps the end, CENTER keeps both ends. Any other orientation
	 * returns an empty string.
	 */
	public String getFormatedText(GraphicContext g, Rectangle bounds, String strTextParam, EventListModel.Orientation iOrientationParam)
	{
		FontMetrics fnmMetrics = g.getFontMetrics();

		// A 100 pixel wide cell leaves 92 pixels for text.
		final int iAvailableWidth = bounds.width - AbstractCellRenderer.HORIZONTAL_CELL_SPACING * 2;

		buffer.setLength(0);
		buffer.ensureCapacity(strTextParam.length() + 2);

		// The ellipsis width is reserved in both loops below.
		int pointWidth = fnmMetrics.stringWidth("…");

		if (iOrientationParam == EventListModel.Orientation.LEFT || iOrientationParam == EventListModel.Orientation.RIGHT || iOrientationParam == EventListModel.Orientation.CENTER)
		{
			// The width here includes the icon and its 2 pixel gap.
			if (getTextWidth(strTextParam, fnmMetrics) <= iAvailableWidth)
				return strTextParam;

			// text is too large, split it in two phases
			int width = 0;
			int i = 0;

			if (iOrientationParam == EventListModel.Orientation.RIGHT || iOrientationParam == EventListModel.Orientation.CENTER)
			{
				// first, add characters from the end; CENTER keeps half the width for the head
				for (i = strTextParam.length() - 1; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) + (icon != null ? icon.getWidth() + 2 : 0) < (iOrientationParam == EventListModel.Orientation.CENTER ? iAvailableWidth / 2 : iAvailableWidth); i--)
				{
					width += fnmMetrics.charWidth(strTextParam.charAt(i));
					buffer.insert(0, strTextParam.charAt(i));
				}
				buffer.insert(0, "…");
			}
			// For CENTER, width carries over from the tail loop, so the head only gets the space
			// the tail left.
			if (iOrientationParam == EventListModel.Orientation.LEFT || iOrientationParam == EventListModel.Orientation.CENTER)
			{
				// then from the beginning, in front of the CENTER tail's "…"
				for (i = 0; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) + (icon != null ? icon.getWidth() + 2 : 0) < iAvailableWidth; i++)
				{
					width += fnmMetrics.charWidth(strTextParam.charAt(i));
					buffer.insert(i, strTextParam.charAt(i));
				}
				if (iOrientationParam == EventListModel.Orientation.LEFT)
					buffer.append("…");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * offset.x = 4 + (width - 8 - textWidth) / 2; a 100 pixel cell with 40 pixels of text gives
	 * 30.
	 */
	protected void computeCenterTextOffset(Rectangle bounds, String text, FontMetrics fm)
	{
		computeLeftTextOffset(text, fm);
		offset.setLocation(offset.x	+ (bounds.width - AbstractCellRenderer.HORIZONTAL_CELL_SPACING * 2 - getTextWidth(text, fm)) / 2, offset.y);
	}
	
	/**
	 * offset.x = 4 + width - 8 - textWidth; a 100 pixel cell with 40 pixels of text gives 56.
	 */
	protected void computeRightTextOffset(Rectangle bounds, String text, FontMetrics fm)
	{
		computeLeftTextOffset(text, fm);
		offset.setLocation(offset.x	+ (bounds.width - AbstractCellRenderer.HORIZONTAL_CELL_SPACING * 2 - getTextWidth(text, fm)), offset.y);
	}
	
	/**
	 * Counts the icon plus a 2 pixel gap, since the icon is drawn after the text.
	 */
	protected int getTextWidth(String text, FontMetrics fm)
	{
		return fm.stringWidth(text) + (icon != null ? icon.getWidth() + 2 : 0);
	}
	
	/**
	 * A negative descent here lowers the baseline by the descent when callers subtract offset.y.
	 */
	protected void computeLeftTextOffset(String text, FontMetrics fm)
	{
		offset.setLocation(HORIZONTAL_CELL_SPACING, -fm.getDescent());
	}
	
	// ----------------------------------------------------------------------------------------
	// valueToString
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Returns the String representation of the specified value.
	 * 
	 * @param value
	 *            The value to represent as a String
	 * @return The String representation
	 */
	public String valueToString(Object value)
	{
		// Null values render as an empty string.
		if (value == null)
			return "";
		return value.toString();
	}
	
	// ----------------------------------------------------------------------------------------
	// getSelectionBackground
	// setSelectionBackground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Gets the selection background.
	 * 
	 * @return The selectionBackground to get
	 */
	public Color getSelectionBackground()
	{
		return selectionBackground;
	}
	
	/**
	 * Sets the selection background.
	 * 
	 * @param selectionBackground
	 *            The selectionBackground to set
	 */
	public void setSelectionBackground(Color selectionBackground)
	{
		this.selectionBackground = selectionBackground;
	}
	
	// ----------------------------------------------------------------------------------------
	// getSelectionForeground
	// setSelectionForeground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Gets the selection foreground.
	 * 
	 * @return The selectionForeground to get
	 */
	
	public Color getSelectionForeground()
	{
		return selectionForeground;
	}
	
	/**
	 * Sets the selection foreground.
	 * 
	 * @param selectionForeground
	 *            The selectionForeground to set
	 */
	public void setSelectionForeground(Color selectionForeground)
	{
		this.selectionForeground = selectionForeground;
	}
	
	// ----------------------------------------------------------------------------------------
	// getBackground
	// setBackground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Gets the normal background.
	 * 
	 * @return The background to get
	 */
	
	public Color getBackground()
	{
		return background[0];
	}
	
	/**
	 * Alternates by parity, so row 3 uses background[1]; negative rows use the first color.
	 */
	public Color getBackground(int row)
	{
		if (row < 0)
			return background[0];
		return background[row % background.length];
	}
	
	/**
	 * Sets the normal background.
	 * 
	 * @param background
	 *            The background to set
	 */
	public void setBackground(Color background)
	{
		// One color for both slots turns off row alternation.
		this.background[0] = this.background[1] = background;
	}
	
	// ----------------------------------------------------------------------------------------
	// getForeground
	// setForeground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Gets the normal foreground.
	 * 
	 * @return The foreground to get
	 */
	public Color getForeground()
	{
		return foreground;
	}
	
	/**
	 * Sets the normal foreground.
	 * 
	 * @param foreground
	 *            The foreground to set
	 */
	public void setForeground(Color foreground)
	{
		this.foreground = foreground;
	}
	
	// ----------------------------------------------------------------------------------------
	// setFont
	// getFont
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Sets the font.
	 * 
	 * @param font
	 *            The font to set
	 */
	public void setFont(Font<?> font)
	{
		this.font = font;
	}
	
	/**
	 * Gets the font.
	 * 
	 * @return The font to get
	 */
	public Font<?> getFont()
	{
		return font;
	}
	
	// ----------------------------------------------------------------------------------------
	// attach
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Attaches the table to this renderer.
	 * 
	 * @param control
	 *            The table to attach to this renderer
	 */
	@Override
	public void attach(Control control)
	{
		this.parent = control;
	}
	
	/**
	 * @return The parent to get
	 */
	public Control getParent()
	{
		return parent;
	}
	
	/**
	 * Sets the background color of a row.
	 * 
	 * @param i
	 *            The row to set
	 * @param color
	 *            The color to set
	 */
	public void setBackground(int i, Color color)
	{
		// i must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
		background[i] = color;
	}
	
	/**
	 * @param minLineHeight
	 *            The minLineHeight to set
	 */
	public void setMinLineHeight(int minLineHeight)
	{
		// Floor for the line height; DefaultCellRenderer applies it before scaling.
		this.minLineHeight = minLineHeight;
	}
	
	/**
	 * @return The minLineHeight to get
	 */
	public int getMinLineHeight()
	{
		return minLineHeight;
	}
	
	public Pixmap getIcon()
	{
		return icon;
	}
	
	/**
	 * A non-null icon widens every text width calculation by its width plus 2.
	 */
	public void setIcon(Pixmap icon)
	{
		this.icon = icon;
	}
}
