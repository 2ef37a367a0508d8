/*
 * Draws a row of image buttons configured per element, and tracks a selected index, a rollover
 * index and a State for each element. The constructor fills parallel lists of on, off, rollover
 * and disabled images, states, texts and zones, all indexed by element. setBounds lays the zones
 * out left to right, sizes each to its largest image times the view scale, and spreads any width
 * beyond the preferred size as extra gaps. A press on an enabled, visible zone starts a
 * SelectionAction that selects on press, clears or restores the selection during a drag and, in
 * one-shot mode, fires the view action when done.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonGroupControl extends Control
{
	/**
	 * A fixed, unscaled gap after every button, counted in both the preferred size and the layout.
	 */
	private static final int SEPARATOR = 3;
	protected List<Pixmap> fOn = new ArrayList<>();
	protected List<Pixmap> fOff = new ArrayList<>();
	protected List<Pixmap> fRoll = new ArrayList<>();
	protected List<Pixmap> fDisabled = new ArrayList<>();
	protected List<Rectangle> fZones = new ArrayList<>();
	protected List<State> fStates = new ArrayList<>();
	protected List<String> fText = new ArrayList<>();
	/**
	 * -1 means nothing is selected; paint shows the on image for this index whatever its State,
	 * unless it is INVISIBLE.
	 */
	protected int fSelected = -1;
	/**
	 * True when a name.oneshot property exists, whatever its value; only then does finishing a
	 * press fire an action.
	 */
	protected boolean fOneShot;
	private int fRollOvered = -1;
	private Rectangle fTextOffset = new Rectangle();
	private final TextStyle fTextStyle = new TextStyle(12, 0, 0, Font.PLAIN);

	public enum State {
		NORMAL,
		PRESSED,
		DISABLED,
		INVISIBLE,
		ROLLOVER
	}

	public RadioButtonGroupControl(View father, String name, UIProperties ui, UIProperties others)
	{
		super(father, name, ui, others);

		fOneShot = ui.getProperty(name+".oneshot") != null;

		if (ui.getProperty(name+".text.r") != null) {
			fTextOffset = GraphicUtilities.getRectangle(ui.getProperty(name+".text.r"));
		}

		fTextStyle.init(father, ui, name, "radio");

		int elements = ui.getInt(name+".elements", 0);

		// Each element reads its keys under name.subprefix.i and adds exactly one entry to every
		// list, so one index addresses them all; a missing text key stores null, which paint
		// skips.
		for (int i = 0; i < elements; i++)
		{
			String subname = name+".subprefix."+i;
			Pixmap on = father.loadImage(ui.getProperty(subname+".on"));
			Pixmap off = father.loadImage(ui.getProperty(subname+".off"));
			Pixmap disabled = father.loadImage(ui.getProperty(subname+".disabled"));
			Pixmap roll = father.loadImage(ui.getProperty(subname+".roll"));

			fOn.add(on);
			fOff.add(off);
			fRoll.add(roll);
			fDisabled.add(disabled);
			fStates.add(State.NORMAL);
			fText.add(ui.getProperty(subname+".text") != null ? fStrings.getString(ui.getProperty(subname+".text")) : null);

			fZones.add(new Rectangle());
		}
	}

	public String getType()
	{
		return "RadioButtonGroupControl";
	}

	public void paint(GraphicContext g)
	{
		if (fVisible)
		{
			for (int i = 0; i < fZones.size(); i++) {
				if (fStates.get(i) != State.INVISIBLE) {
					Rectangle rect = fZones.get(i);							
					Pixmap img = null;
					
					// Precedence: pressed or selected shows on, then rollover, then the off image
					// for NORMAL, then the disabled image.
					if (fStates.get(i) == State.PRESSED || fSelected == i) {
						img = fOn.get(i);
					} else if (fStates.get(i) == State.ROLLOVER || fRollOvered == i) {
						img = fRoll.get(i);
					} else if (fStates.get(i) == State.NORMAL) {
						img = fOff.get(i);
					} else if (fStates.get(i) == State.DISABLED) {
						img = fDisabled.get(i);
					}
					
					if (img != null) {
						g.drawImage(img, rect.x, rect.y);
					}
					
					if (fText.get(i) != null) {
						// The text box is offset and sized by fTextOffset, scaled by the view
						// ratio. An offset of (10,5,40,12) at a ratio of 2 moves it by 20,10 and
						// gives it a size of 80x24.
						Rectangle text = new Rectangle(rect);
						text.translate((int)(fTextOffset.x * fView.getScaleRatio()), (int)(fTextOffset.y * fView.getScaleRatio()));
						text.setSize((int)(fTextOffset.width * fView.getScaleRatio()), (int)(fTextOffset.height * fView.getScaleRatio())); 
						fTextStyle.preparePaint(g, text);
						fTextStyle.paint(g, null, fText.get(i), text);
						drawDebug(g, text, Color.GREEN);
					}
				}
			}
			drawDebug(g);
		}
	}

	public boolean mousePressed(MouseEvent e)
	{
		final Point p = e.getPoint();
		for (int i = 0; i < fZones.size(); i++) {
			final Rectangle rect = fZones.get(i);
			final State state = fStates.get(i);
			
			// Only DISABLED and INVISIBLE zones refuse a press; the action itself then hit-tests
			// all zones.
			if (state != State.DISABLED && state != State.INVISIBLE 
					&& rect.contains(p)) {
				return fView.registerMouseAction(new SelectionAction(), e);
			}
		}
		return false;
	}

	public void mouseEnter(MouseEvent e) {
		int hooveredPart = getHooveredPart(e);
		setRollOvered(hooveredPart);
	}

	
	/**
	 * A disabled element under the pointer gives -1, so it never shows the rollover image.
	 */
	public int getHooveredPart(MouseEvent e) {
		int hit = hit(e.getPoint());
		return hit != -1 && fStates.get(hit) == State.DISABLED ? -1: hit;
	}

	public void mouseExit(MouseEvent e) {
		fRollOvered = -1;
	}

	private void setRollOvered(int i) {
		fRollOvered = i;
	}
	
	public void mouseMoved(MouseEvent e) {
		int hooveredPart = getHooveredPart(e);
		setRollOvered(hooveredPart);
	}

	public int getSelected()
	{
		return fSelected;
	}
	
	public void setSelected(int elem)
	{
		fSelected = elem;
	}

	public State getStatus(int part)
	{
		return fStates.get(part);
	}

	public void setStatus(int part, State status)
	{
		fStates.set(part, status);
	}

	private int hit(final Point p)
	{
		for (int i = 0; i < fZones.size(); i++)
		{
			final Rectangle rect = fZones.get(i);
			if (rect.contains(p))
			{
				return i;
			}
		}
		return -1;
	}

	protected class SelectionAction implements View.MouseAction
	{
		/**
		 * The element hit on press, kept so that a drag back onto it can restore the selection.
		 */
		private int fFirstSelected;

		@Override
        public boolean begin(MouseEvent e, Point p)
		{
			final int sub;
			// The selection is set at once, to -1 when the press misses every zone; begin returns
			// false in that case.
			fSelected = sub = hit(p);
			fFirstSelected = sub;
			if (sub != -1) return true;
			return false;
		}

		@Override
        public boolean drag(MouseEvent e, Point first, Point old, Point cur)
		{
			int sub = hit(cur);

			Log.logDebug("SelectionAction: drag sub "+sub);

			// Leaving the pressed element clears the selection, and only returning to it restores
			// it. Pressing on 2, dragging to 3 and back to 2 gives -1 and then 2; element 3 is
			// never selected.
			if (fSelected != -1 && sub != fSelected)
				fSelected = -1;
			else if (fSelected == -1 && sub == fFirstSelected)
				fSelected = fFirstSelected;

			return true;
		}

		@Override
        public boolean end(MouseEvent e, Point p)
		{
			return true;
		}

		@Override
        public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display)
		{
		}

		@Override
        public void done(MouseEvent e)
		{
			// The command is fAction when set, otherwise the control name; fSelected stays as the
			// drag left it.
			if (fOneShot) {
				if (fAction != null) {
					fView.actionPerformed(fOriginator, fAction, e);
				} else {
					fView.actionPerformed(fOriginator, fName, e);
				}
			}
		}
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		int separator = 0;
		Dimension d = getPreferredSize();
		
		// we check if we have to apply some separation between the buttons
		if (w > d.getWidth() && fZones.size() > 1) {
		  // Spare width is shared evenly among the gaps, and integer division drops the remainder.
		  // A preferred width of 300, w of 360 and 4 buttons give 60/3 = 20 extra per gap.
		  separator = (w - d.getWidth()) / (fZones.size()-1);
		}
		
		// reset the list of zones now that we are changing their size
		fZones.clear();
		int dx = 0;
		
		// to ease the code, we want to have the same size for all to not to consider 
		// different possibility for each of them
		for (int i = 0; i < fOff.size(); i++) {
			Rectangle r = new Rectangle(x+dx, y, 0, 0);
			int width = maxWidth(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
			int height = maxHeight(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
			// The compound assignment scales the image size and truncates it back to int.
			width *= fView.getScaleRatio();
			height *= fView.getScaleRatio();
			r.setSize(width, height);
			fZones.add(r);
			dx += width + SEPARATOR + separator;
		}
	}

	
	/**
	 * Only non-null images count; if all are null, the result is Integer.MIN_VALUE.
	 */
	private int maxWidth(Pixmap... images) {
		int max = Integer.MIN_VALUE;
		
		for (Pixmap p : images) {
			if (p != null && p.getWidth() > max) {
				max = p.getWidth();
			}
		}
		return max;
	}

	private int maxHeight(Pixmap... images) {
		int max = Integer.MIN_VALUE;
		
		for (Pixmap p : images) {
			if (p != null && p.getHeight() > max) {
				max = p.getHeight();
			}
		}
		return max;
	}
	
	private int max(int... widths) {
		int max = Integer.MIN_VALUE;
		
		for (int w : widths) {
			if (w > max) {
				max = w;
			}
		}
		return max;
	}

	@Override
	public Dimension getPreferredSize() {
		int totalWidth  = 0;
		int totalHeight = 0;
		
		for (int i = 0; i < fOff.size(); i++) {
			int width = maxWidth(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
			int height = maxHeight(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
			totalWidth += width + SEPARATOR;
			totalHeight = Math.max(totalHeight, height);
		}
		return new Dimension(totalWidth, totalHeight);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}	
}
