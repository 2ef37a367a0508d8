/*
 * Draws an Integer karma value as the text of its category, with normal and selected foreground
 * both set to the value's colour, then hands that text to the default renderer in place of the
 * cell.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.DefaultCellRenderer;

public class KarmaCellRenderer extends DefaultCellRenderer{

	public KarmaCellRenderer(Control parent) {
		super(parent);
	}

	@Override
	public void render(GraphicContext g, Object list, Object cell, int row,
			int column, boolean selected, Rectangle bounds,
			EventListModel.Orientation orientation) {
		
		String value = null;
		// The cell must be an Integer; any other type fails the cast.
		setForeground(KarmaUtils.getKarmaColor((Integer)cell));
		setSelectionForeground(KarmaUtils.getKarmaColor((Integer)cell));
		value =KarmaUtils.getKarmaString( KarmaUtils.findKarmaCategory((Integer)cell));
		
		super.render(g, list, value, row, column, selected, bounds, orientation);
	}
}
