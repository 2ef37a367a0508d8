/*
 * Paints the control's zone as one rectangle whose four corners take their own colors from the UI
 * properties. Mouse presses are not consumed.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class GradientControl extends Control {
	
	final private Color topLeft;
	final private Color bottomRight;
	final private Color bottomLeft;
	final private Color topRight;
	
    public GradientControl(View father,String name,UIProperties ui,UIProperties text) {
        super(father,name,ui,text);
        // Each corner key is the control name plus a suffix, so a control named "bg" reads
        // "bg.top_left", "bg.bottom_right" and so on.
        this.topLeft=GraphicUtilities.getColor(ui, name + ".top_left");
        this.bottomRight=GraphicUtilities.getColor(ui, name + ".bottom_right");
        this.bottomLeft=GraphicUtilities.getColor(ui, name + ".bottom_left");
        this.topRight=GraphicUtilities.getColor(ui, name + ".top_right");
    }

	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	public void paint(GraphicContext g) {
		// The corners go to drawRect in the order top-left, bottom-left, top-right, bottom-right,
		// which is not the order of the fields.
		g.drawRect(fZone.x, fZone.y, fZone.width, fZone.height, topLeft, bottomLeft, topRight, bottomRight);
	}

}
