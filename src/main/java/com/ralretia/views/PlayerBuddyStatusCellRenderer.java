/*
 * Draws a player's buddy status as an icon: the constructor loads one icon per status through the
 * parent control's view, and render swaps the status value for its IconList before handing it to
 * the icon list renderer.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.IconList;
import com.ralretia.ui.renderers.IconListCellRenderer;

import java.util.EnumMap;

public class PlayerBuddyStatusCellRenderer extends IconListCellRenderer  {
	/**
	 * NONE is stored with a null value, so plain players pass null to the superclass instead of an
	 * icon.
	 */
	private final EnumMap<PlayerBuddyStatus,IconList> icons = new EnumMap<PlayerBuddyStatus, IconList>(PlayerBuddyStatus.class);
	
	public PlayerBuddyStatusCellRenderer(Control parent) {
		super(parent);
		// Creates the buddy and ignored icon
		icons.put(PlayerBuddyStatus.NONE, null);
		// Images are loaded once, at construction, so the parent must already be attached to a
		// view.
		icons.put(PlayerBuddyStatus.BUDDY, IconList.of(parent.getView().loadImage("img/buddy.png")));
		icons.put(PlayerBuddyStatus.IGNORED, IconList.of(parent.getView().loadImage("img/ignored.png")));
	}

    @Override
    public void render(GraphicContext g, Object source, Object cell, int row, int column,
                       boolean isSelected, Rectangle b, EventListModel.Orientation orientation) {
        // EnumMap.get returns null for NONE and for any cell that is not a PlayerBuddyStatus.
        super.render(g, source, icons.get(cell), row,column,isSelected,b,orientation);
    }
}
