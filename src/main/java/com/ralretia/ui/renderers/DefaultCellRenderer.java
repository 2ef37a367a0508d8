package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.views.View;

/**
 * Text renderer with white text and a gray selection with black text; the line height scales with
 * the parent view's ratio.
 */
public class DefaultCellRenderer extends AbstractCellRenderer implements CellRenderer
{
	/**
	 * Extra pixels added to the text baseline in render.
	 */
	protected static final int	SEPARATOR	= 2;
	private View fView = null;
		
	// ----------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Creates a new DefaultCellRenderer instance.
	 * 
	 * @param parent
	 *            The table to render.
	 */
	public DefaultCellRenderer(Control parent)
	{
		// parent must have a view, since both the font and the scale ratio come from it.
		super();
		attach(parent);
		setFont(parent.getView().getStandardFont());
		setForeground(Color.white);
		setSelectionBackground(Color.gray);
		setSelectionForeground(Color.black);
		fView = parent.getView();
	}
	
	// ----------------------------------------------------------------------------------------
	// render
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Renders the specified value in the specified bounds.
	 * 
	 * @param value
	 *            The value to render
	 * @param bounds
	 *            The bounds where to render the value
	 * @param g
	 *            Graphic context to use for rendering
	 */
	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{	
		// A null value draws nothing and leaves the context as it was.
		if (value == null)
			return;
		
		final Color old = g.getColor();
		final Font f = g.getFont();
		g.setFont(getFont());
		
		// Truncate first so the offsets below are computed from the shortened text.
		String text = getFormatedText(g, bounds, valueToString(value), orientation);
		// Any orientation other than RIGHT or LEFT is centered.
		if (orientation == EventListModel.Orientation.RIGHT)
		{
			computeRightTextOffset(bounds, text, g.getFontMetrics());
		} else if (orientation == EventListModel.Orientation.LEFT)
		{
			computeLeftTextOffset(text, g.getFontMetrics());
		} else
		{
			computeCenterTextOffset(bounds, text, g.getFontMetrics());
		}
		
		setForeground(g, selected);
		// Baseline is cell middle + descent + SEPARATOR; y 0, height 20 and descent 4 give 16.
		g.drawString(text, bounds.x + offset.x, bounds.y + bounds.height / 2 - offset.y + SEPARATOR);

		if (getIcon() != null)
		{
			// The icon sits at the end of the text and is centered vertically in the cell.
			g.drawImage(getIcon(), bounds.x + offset.x + g.getFontMetrics().stringWidth(text), bounds.y + bounds.height / 2 - getIcon().getHeight() / 2);
		}
		// restore the graphic context
		g.setColor(old);
		g.setFont(f);
	}
	
	// ----------------------------------------------------------------------------------------
	// getLineHeight
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Returns the scaled height of a line, at least the minimum line height.
	 * 
	 * @return The height of a line
	 */
	@Override
	public int getLineHeight()
	{
		// ascent + descent + 4, floored at minLineHeight, then scaled and truncated; 12 + 4 + 4 at
		// ratio 1.5 gives 30.
		final FontMetrics fontMetrics = getParent().getFontMetrics(getFont());
		final int height = Math.max(fontMetrics.getAscent() + fontMetrics.getDescent() + VERTICAL_CELL_SPACING * 2, getMinLineHeight());
		return (int)(height * getScaleRatio());
	}
	
	// ----------------------------------------------------------------------------------------
	// fillBackground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Fills the background with the selection color or the row background color.
	 * 
	 * @param g
	 *            Graphic context
	 * @param selected
	 *            true if the text is selected.
	 */
	protected void fillBackground(GraphicContext g, Rectangle bounds, int row, boolean selected)
	{
		// Selection wins over the row color; a null row color leaves the cell unpainted.
		if (selected)
		{
			g.setColor(getSelectionBackground());
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		} else if (getBackground(row) != null)
		{
			g.setColor(getBackground(row));
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
	
	// ----------------------------------------------------------------------------------------
	// setForeground
	// ----------------------------------------------------------------------------------------
	
	/**
	 * Sets the foreground color depending on the selected state.
	 * 
	 * @param g
	 *            Graphic context
	 * @param selected
	 *            true if the text is selected.
	 */
	protected void setForeground(GraphicContext g, boolean selected)
	{
		// A null foreground keeps the context's current color.
		if (selected)
			g.setColor(getSelectionForeground());
		else if (getForeground() != null)
			g.setColor(getForeground());
	}
	
	public float getScaleRatio()
	{
		return fView.getScaleRatio();
	}
	@Override
	public boolean hasSeparateRenderBackground()
	{
		return true;
	}
	@Override
	public void renderBackground(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{
		// The caller's color is restored after the fill.
		final Color old = g.getColor();
		fillBackground(g, bounds, row, selected);
		g.setColor(old);
		
	}
}
