/*
 * Keeps minimum, maximum, visible amount and value clamped together and derives the thumb
 * rectangle from them and the zone. Every setter funnels through setValues, which ends by
 * re-placing the thumb, as setBounds also does. User input goes through adjust, which clamps via
 * setValue and notifies listeners only on a real change. A press registers a fresh ScrollAction
 * with the view, which then drags the thumb or pages. ScrollbarControlUI paints from getTrackRect
 * and getActualThumbSize.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.EventListenerList;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

/**
 * A scrollbar over the range [minimum, maximum], showing visibleAmount units from value on. The
 * value runs from minimum to maximum - visibleAmount; setValues and the setters clamp to that,
 * e.g. setValues(25, 10, 0, 30) keeps value 20. The setters do not tell the listeners: only the
 * user (thumb drag, press on the track, mouse wheel) and fireAdjustments send AdjustmentEvents.
 * 
 * Orientation 0 is vertical and 1 horizontal (the reverse of AWT). UI keys, by name then type:
 * orientation (vertical or horizontal; without it a HorizontalScrollbarControl is horizontal and
 * any other scrollbar vertical), thumb and track (images). It draws through ScrollbarControlUI
 * unless the name or type configures another ui.
 */
public class ScrollbarControl extends Control {

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	private final EventListenerList fListeners = new EventListenerList();

	private int fValue;
	private int fVisibleAmount;
	private int fMinimum;
	private int fMaximum;
	private int fUnitIncrement = 1;
	private int fOrientation;

	private final Pixmap fThumb;
	private final Pixmap fTrack;
	private final Rectangle fThumbRect = new Rectangle();

	public ScrollbarControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		String orientation = ui.getPropertyOrDefault("orientation", name, getType());
		if (orientation != null) {
			// Only "horizontal" (any case, surrounding spaces ignored) selects HORIZONTAL; any
			// other value, a typo included, gives VERTICAL.
			fOrientation = "horizontal".equalsIgnoreCase(orientation.trim()) ? HORIZONTAL : VERTICAL;
		} else {
			fOrientation = this instanceof HorizontalScrollbarControl ? HORIZONTAL : VERTICAL;
		}
		fThumb = father.loadImage(ui.getPropertyOrDefault("thumb", name, getType()));
		fTrack = father.loadImage(ui.getPropertyOrDefault("track", name, getType()));

		// Scrollbars made in code by other controls (lists, texts, combo boxes) are not given a
		// UI by the view, so the default one is installed here and then the one the name or type
		// configures, as the view does for declared controls.
		ControlUI cui = new ScrollbarControlUI();
		cui.install(father, ui, this);
		setControlUI(cui);
		father.setControlUI(getType(), this, ui);
	}

	@Override
	public String getType() {
		return "scrollbar";
	}

	/**
	 * Sets the four values together. maximum below minimum becomes minimum, visible is kept
	 * within 0..maximum-minimum, then value within minimum..maximum-visible.
	 */
	public void setValues(int value, int visible, int min, int max) {
		// Worked case: setValues(5, 50, 10, 0) makes max 10, visible 0, then value 10. Value is
		// cut to max - visible first and raised to min after; because visible was already limited
		// to max - min, max - visible is never below min, so the result fits both bounds.
		if (max < min) {
			max = min;
		}
		if (visible > max - min) {
			visible = max - min;
		}
		if (visible < 0) {
			visible = 0;
		}
		if (value > max - visible) {
			value = max - visible;
		}
		if (value < min) {
			value = min;
		}
		fMinimum = min;
		fMaximum = max;
		fVisibleAmount = visible;
		fValue = value;
		computeThumbRect();
	}

	public int getValue() {
		return fValue;
	}

	public void setValue(int value) {
		// setValue, setVisibleAmount and setMaximum pass the other current values back through
		// setValues, so each is clamped the same way; e.g. with 0..100 and 25 visible,
		// setValue(90) keeps 75.
		setValues(value, fVisibleAmount, fMinimum, fMaximum);
	}

	public int getVisibleAmount() {
		return fVisibleAmount;
	}

	public void setVisibleAmount(int visible) {
		setValues(fValue, visible, fMinimum, fMaximum);
	}

	public void setMaximum(int max) {
		setValues(fValue, fVisibleAmount, fMinimum, max);
	}

	/** The value change of one mouse wheel unit. */
	public void setUnitIncrement(int unit) {
		fUnitIncrement = unit;
	}

	public int getOrientation() {
		return fOrientation;
	}

	public void setOrientation(int orientation) {
		// Not checked: any value other than VERTICAL is handled as horizontal by computeThumbRect,
		// along and thumbStart.
		fOrientation = orientation;
		computeThumbRect();
	}

	public Pixmap getThumb() {
		return fThumb;
	}

	public Pixmap getTrack() {
		return fTrack;
	}

	public void addAdjustmentListener(AdjustmentListener l) {
		fListeners.add(AdjustmentListener.class, l);
	}

	public void removeAdjustmentListener(AdjustmentListener l) {
		fListeners.remove(AdjustmentListener.class, l);
	}

	/**
	 * Sends the current value to the adjustment listeners. id and type are AWT's event id and
	 * adjustment type; the engine's AdjustmentEvent carries only the scrollbar and its value, so
	 * they do not change what is sent.
	 */
	public void fireAdjustments(int id, int type) {
		AdjustmentEvent e = new AdjustmentEvent(this, fValue);
		for (AdjustmentListener l : fListeners.getListeners(AdjustmentListener.class)) {
			l.adjustmentValueChanged(e);
		}
	}

	/** A user change: the value is clamped, and the listeners hear of it only if it changed. */
	private void adjust(int value) {
		// Comparing with the old value keeps paging or wheeling at an end from sending events: at
		// the minimum, a press before the thumb clamps back to the same value and nothing fires.
		int old = fValue;
		setValue(value);
		if (fValue != old) {
			fireAdjustments(ADJUSTMENT_VALUE_CHANGED, TRACK);
		}
	}

	/** AWT's ADJUSTMENT_VALUE_CHANGED id and TRACK type, passed to fireAdjustments. */
	private static final int ADJUSTMENT_VALUE_CHANGED = 601;
	private static final int TRACK = 5;

	/** The whole zone is the track. */
	public Rectangle getTrackRect() {
		return new Rectangle(fZone);
	}

	/** The thumb as last placed by computeThumbRect, in view coordinates. */
	public Rectangle getActualThumbSize() {
		return fThumbRect;
	}

	/**
	 * Places the thumb from the values. Its length is the visible share of the track, but at
	 * least the bar's thickness (and at most the track); it travels the rest of the track as the
	 * value goes from minimum to maximum - visible. E.g. a vertical bar 16x200, values 0..100 with
	 * 25 visible and value 75: thumb 50 high at y + 150.
	 */
	public void computeThumbRect() {
		boolean vertical = fOrientation == VERTICAL;
		int track = vertical ? fZone.height : fZone.width;
		int thickness = vertical ? fZone.width : fZone.height;
		int range = fMaximum - fMinimum;
		// The long product keeps track * visible from overflowing int. With range 0 (max equals
		// min) the thumb fills the track. Minimum length example: a 200 track with 1 visible of
		// 100 gives 2, raised to a thickness of 16.
		int length = range == 0 ? track : (int) ((long) track * fVisibleAmount / range);
		length = Math.min(track, Math.max(length, thickness));
		int free = range - fVisibleAmount;
		// free is zero when everything is visible, leaving the thumb at the start. With the 16
		// long thumb above and value 99 of free 99, offset is 184, so the thumb ends flush with
		// the track end.
		int offset = free == 0 ? 0 : (int) ((long) (track - length) * (fValue - fMinimum) / free);
		if (vertical) {
			fThumbRect.setBounds(fZone.x, fZone.y + offset, fZone.width, length);
		} else {
			fThumbRect.setBounds(fZone.x + offset, fZone.y, length, fZone.height);
		}
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		computeThumbRect();
	}

	/** Each wheel unit moves the value by the unit increment. */
	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		// getUnitsToScroll may be negative; adjust clamps the sum, so a large scroll past either
		// end stops at minimum or at maximum - visible. The event is always reported as handled.
		adjust(fValue + e.getUnitsToScroll() * fUnitIncrement);
		return true;
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return fView.registerMouseAction(new ScrollAction(), e);
	}

	/** Position of a point along the bar. */
	private int along(Point p) {
		return fOrientation == VERTICAL ? p.y : p.x;
	}

	private int thumbStart() {
		return fOrientation == VERTICAL ? fThumbRect.y : fThumbRect.x;
	}

	/**
	 * A press on the thumb drags it; a press on the track before or after the thumb pages the
	 * value by the visible amount.
	 */
	private class ScrollAction implements View.MouseAction {
		private boolean fOnThumb;
		private int fGrab;

		@Override
		public boolean begin(MouseEvent event, Point p) {
			// Disabled bars and presses outside the zone return false, so this action does not
			// take the press.
			if (!isEnabled() || !fZone.contains(p)) {
				return false;
			}
			computeThumbRect();
			if (fThumbRect.contains(p)) {
				fOnThumb = true;
				// fGrab is where within the thumb it was seized, kept so the thumb does not jump
				// to the pointer while dragging.
				fGrab = along(p) - thumbStart();
			} else if (along(p) < thumbStart()) {
				adjust(fValue - fVisibleAmount);
			} else {
				adjust(fValue + fVisibleAmount);
			}
			return true;
		}

		@Override
		public boolean drag(MouseEvent event, Point first, Point old, Point cur) {
			if (fOnThumb) {
				boolean vertical = fOrientation == VERTICAL;
				// travel is the distance the thumb start can move; it is zero when the thumb fills
				// the track, and dragging then changes nothing.
				int travel = (vertical ? fZone.height - fThumbRect.height : fZone.width - fThumbRect.width);
				if (travel > 0) {
					int start = vertical ? fZone.y : fZone.x;
					int free = fMaximum - fMinimum - fVisibleAmount;
					// Maps the thumb start back to a value. With the 16x200 bar, 0..100 and 25
					// visible: thumb 50, travel 150; grabbed 10 into the thumb and dragged to y +
					// 85, the start offset is 75, 75 * 75 / 150 = 37.5, rounded to 38.
					adjust(fMinimum + Math.round((float) (along(cur) - fGrab - start) * free / travel));
				}
			}
			return true;
		}

		@Override
		public boolean end(MouseEvent event, Point p) {
			return true;
		}

		@Override
		public void done(MouseEvent event) {
			fOnThumb = false;
		}

		@Override
		public void display(GraphicDevice g, MouseEvent event, Point first, Point old, Point cur,
				int display) {
		}
	}
}
