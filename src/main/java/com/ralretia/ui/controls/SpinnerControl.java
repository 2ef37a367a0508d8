/*
 * A numeric spinner drawn as a minus button, a text cell with the current model value, and a plus
 * button. The control is the action listener of both buttons and moves a javax.swing SpinnerModel
 * to its next or previous value. Visibility, enabled state and parent are passed on to both
 * buttons. setBounds lays out all three parts and must run before a model is painted, since it
 * creates the text cell.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import javax.swing.SpinnerModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpinnerControl extends Control implements ActionListener {
	
	private static final Logger log = LoggerFactory.getLogger(SpinnerControl.class);
	
	/**
	 * Upper limit for the text cell's width in pixels.
	 */
	private static final int TEXT_WIDTH = 20;

	final private ButtonControl plus;
	final private ButtonControl minus;
	private SpinnerModel model;
	private Rectangle textCell;

	public SpinnerControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);

		plus = new SpinnerButtonControl(father, "plus", ui, text);
		plus.setControlUI(new PixmapButtonUI());
		plus.getControlUI().install(father, ui, plus);
		plus.addActionListener (this);
		
		minus = new SpinnerButtonControl(father, "minus", ui, text);
		minus.setControlUI(new PixmapButtonUI());
		minus.getControlUI().install(father, ui, minus);
		minus.addActionListener (this);
	}

	@Override
	public String getType() {
		return "spinner";
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		// Before forwarding, the point is shifted by the parent's origin and its vertical view
		// position. translatePoint changes the event itself.
		if (plus.getBounds().contains(e.getPoint())) {
			e.translatePoint(getParent().getBounds().x,
							 getParent().getBounds().y - getParent().getViewPosition().y);
			return plus.mousePressed(e);
		} else if (minus.getBounds().contains(e.getPoint())) {
			e.translatePoint(getParent().getBounds().x,
							 getParent().getBounds().y - getParent().getViewPosition().y);
			return minus.mousePressed(e);
		} else
			return false;
	}

	@Override
	public void paint(GraphicContext g) {
		if (model != null && isVisible()) {
			// With a model, the value is drawn in the text cell. Without one, "0" is drawn across
			// the whole zone.
			GraphicUtilities.drawCellText(g, textCell, model.getValue().toString(), fView.getStandardFont(), 1);
		} else if (isVisible()) {
			GraphicUtilities.drawCellText(g, fZone, "0", fView.getStandardFont(), 1);
		}
		
		if (plus != null && isVisible()) {
			plus.paint(g);
		}
		if (minus != null && isVisible()) {
			minus.paint(g);
		}
	}

	public SpinnerModel getModel() {
		return model;
	}

	public void setModel(SpinnerModel model) {
		this.model = model;
	}

	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		plus.setVisible(v);
		minus.setVisible(v);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		final Dimension minusDim = minus.getMinimumSize();
		final Dimension plusDim = plus.getMinimumSize();
		minus.setBounds(x, y, minusDim.width, minusDim.height);
		// With w = 100 and both buttons 30 wide, the cell starts at x + 30 and is min(20, 40) = 20
		// wide, and plus sits at x + 70.
		textCell = new Rectangle(x+minusDim.width, y, Math.min(TEXT_WIDTH, w - plusDim.width - minusDim.width), h);
		plus.setBounds(x+w - plusDim.width, y, plusDim.width, plusDim.height);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (model != null && e.getSource() == plus) {
			Object val = model.getNextValue();
			// SpinnerModel returns null when there is no next or previous value, so at a bound the
			// value stays as it is.
			if (val != null)
				model.setValue(val);
		}
		if (model != null && e.getSource() == minus) {
			Object val = model.getPreviousValue();
			if (val != null)
				model.setValue(val);
		}
	}
	
	@Override
	public void setParent(Control parent) {
		// The buttons get the same parent, which mousePressed uses for its coordinate shift.
		super.setParent(parent);
		minus.setParent(parent);
		plus.setParent(parent);
	}
	
	@Override
	public void setEnabled(boolean o) {
		super.setEnabled(o);
		minus.setEnabled(o);
		plus.setEnabled(o);
	}
}
