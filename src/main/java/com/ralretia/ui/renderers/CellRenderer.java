package com.ralretia.ui.renderers;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;

/**
 * Contract for drawing one cell of a list or table; list is the owning control passed as Object.
 */
public interface CellRenderer
{
	/**
	 * Reports whether renderBackground paints the cell background separately from render.
	 */
	boolean hasSeparateRenderBackground();
	
	void renderBackground(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation);

	/**
	 * Render the text according to the orientation.
	 * @param g
	 * @param list
	 * @param value
	 * @param row
	 * @param column
	 * @param selected
	 * @param bounds
	 * @param orientation
	 */
	void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation);

	/**
	 * @return The line height to get
	 */
	int getLineHeight();

	/**
	 * Binds the renderer to the control it draws for; implementations read the view and metrics
	 * from it.
	 */
	void attach(Control table);
}
