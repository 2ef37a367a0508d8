/*
 * Renders a cell whose value is an IconList as a row of images two pixels apart. The row is placed
 * left, right or centred in the cell and centred vertically on the tallest icon. The background is
 * filled in a separate step with the selection colour or the row's background colour.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

public class IconListCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	private static final int SEPARATOR = 2;

	// ----------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------

	public IconListCellRenderer(Control parent)
	{
		super(parent);
	}

	// ----------------------------------------------------------------------------------------
	// render
	// ----------------------------------------------------------------------------------------

	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{		
		final Color old = g.getColor();
		if (selected)
			g.setColor(getSelectionForeground());
		else if (getForeground() != null)
			g.setColor(getForeground());
		
		int largestHeight = 0;
		int totalWidth = 0;
		// A null value draws nothing; any other value must be an IconList, or the cast throws.
		if (value != null)
		{
			IconList il = (IconList)value;
			int s = il.size();
			for(int i = 0;i < s; i++)
			{
				Pixmap p = il.get(i);
				// Sizes are multiplied by the view's scale ratio and truncated to int.
				int width = (int)(p.getWidth() * getScaleRatio());
				int height = (int)(p.getHeight() * getScaleRatio());
				totalWidth += (width + SEPARATOR);
				if (height > largestHeight) largestHeight = height;
			}
			// Removes the separator added after the last icon: icons 16 and 24 wide at ratio 1
			// give 18 + 26 - 2 = 40.
			totalWidth -= SEPARATOR;
			int x = bounds.x;
			switch(orientation)
			{
				case LEFT:
					x += SEPARATOR;
				break;
				case RIGHT:
					// RIGHT leaves a separator-wide gap at the right edge: in a cell 100 wide with
					// a row 40 wide, x starts 58 past bounds.x.
					x += bounds.width - totalWidth - SEPARATOR;
				break;
				case CENTER:
					x += (bounds.width - totalWidth) / 2;
				break;
			}
		
			// Centres the row vertically on the tallest scaled icon.
			int y = bounds.y + (bounds.height - largestHeight)/2;
			for(int i = 0;i < s; i++)
			{
				Pixmap p = il.get(i);
				g.drawImage(p, x, y);
				// The compound assignment adds the scaled width as a float and truncates the sum
				// back to int.
				x += p.getWidth() * getScaleRatio() + SEPARATOR;
			}
		}
		
		g.setColor(old);
	}
	
	@Override
	public void renderBackground(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{
		final Color old = g.getColor();
		if (selected)
		{
			g.setColor(getSelectionBackground());
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		} else if (getBackground(row) != null)
		{
			g.setColor(getBackground(row));
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		g.setColor(old);
		
	}
}
