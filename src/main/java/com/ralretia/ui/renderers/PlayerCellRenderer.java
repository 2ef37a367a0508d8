/*
 * Renders a cell whose value is a game player as the player's name. The name is drawn in the
 * renderer's font and in a colour that depends on the selected state; the graphic context's font
 * and colour are restored afterwards. playerString supplies the text, so a subclass can change it.
 */
package com.ralretia.ui.renderers;

import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.views.View;

public class PlayerCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	private final View fView;

	public PlayerCellRenderer(Control parent)
	{
		super(parent);
		fView = parent.getView();
	}
	
	
	
	public String playerString(PBGame.Player player)
	{
		return player.getName();
	}
	
	
	@Override
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{
		final Font f = g.getFont();
		g.setFont(getFont());
		
		final Color old = g.getColor();
		
		setForeground(g, selected);
		
		// The value must be a PBGame.Player, or the cast throws.
		PBGame.Player player = (PBGame.Player) value;
		
		int x = bounds.x + HORIZONTAL_CELL_SPACING / 2;
		int y = bounds.y;
		String name = playerString(player);
		// The baseline sits one font height below the cell's top, and x is indented by half the
		// horizontal spacing, which is 2 pixels.
		g.drawString(name, x, y + g.getFontMetrics().getHeight());

		// restore the graphic context
		g.setColor(old);
		g.setFont(f);
	}

}
