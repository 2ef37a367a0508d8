/*
 * Renders header cells: a value whose string starts with "img:" is drawn as an image loaded
 * through the list control's view, placed by orientation and followed by the renderer's icon. Any
 * other value is drawn as text by the default renderer.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

public class DefaultHeaderCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	public DefaultHeaderCellRenderer(Control parent)
	{
		super(parent);
	}
	
	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{		
		String str = valueToString(value);
		if (str != null && str.startsWith("img:"))
		{
			Pixmap img = null;
			if (list instanceof Control)
			{
				// Every occurrence of "img:" is removed, and the remainder is the image name.
				img = ((Control)list).getView().loadImage(str.replace("img:", ""));
			}
			// If list is not a Control, or the image does not load, the cell stays empty.
			if(img == null) 
				return;
			
			if (orientation == EventListModel.Orientation.RIGHT)
			{
				// For a cell 100 wide and an image 20 wide, RIGHT gives an x offset of 100-4-20 =
				// 76, and CENTER gives (100-20)/2 = 40. The y offset is half the image height, so
				// the image is centred vertically on the cell's middle.
				offset.setLocation(bounds.width - HORIZONTAL_CELL_SPACING - img.getWidth(), img.getHeight()/2);
			} else if (orientation == EventListModel.Orientation.LEFT)
			{
				offset.setLocation(HORIZONTAL_CELL_SPACING, img.getHeight()/2);
			} else
			{
				offset.setLocation((bounds.width - img.getWidth()) / 2, img.getHeight()/2);
			}
		
			g.drawImage(img, bounds.x + offset.x, bounds.y + bounds.height / 2 - offset.y);
			if (getIcon() != null)
			{
				g.drawImage(getIcon(), bounds.x + offset.x + img.getWidth(), bounds.y + bounds.height / 2 - getIcon().getHeight() / 2);
			}
		} else
		{
			super.render(g, list, value, row, column, selected, bounds, orientation);
			
		}		
	}
}
