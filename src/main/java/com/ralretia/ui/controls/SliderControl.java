/*
 * A horizontal slider that maps a float value between a configured minimum and maximum onto the x
 * position of a thumb image inside the control's zone. The constructor reads the images, the range
 * and the thumb offsets from the UI properties. Each change of value, bounds or input mode goes
 * through computeThumbRect, which clamps the value and rebuilds both the thumb rectangle and its
 * hit rectangle. A press registers a ThumbSlideAction with the view. Dragging the thumb maps the
 * pointer back to a value, and clicking beside the thumb steps the value by a tenth of the range.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class SliderControl extends Control {

	protected Pixmap fTrack, fLeft, fRight, fThumb;
	protected Rectangle fThumbRect, fHitRect;

	protected float fMin, fMax, fValue; // Note: values are int in UIProperties but we still use floats for math reasons.

	protected int fThumbOffset;

	private final int fThumbOffsetX;
	private final int fThumbOffsetY;

	/**
	 * Extra pixels added on every side of the hit rectangle, only when the input is touch.
	 */
	private int thumbHitMargin;

	public SliderControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fTrack = father.loadImage(ui.getPropertyOrDefault("track", name, getType()));
		fThumb = father.loadImage(ui.getPropertyOrDefault("thumb", name, getType()));
		fLeft = father.loadImage(ui.getPropertyOrDefault("left", name, getType()));
		fRight = father.loadImage(ui.getPropertyOrDefault("right", name, getType()));

		// Integer.parseInt throws NumberFormatException if min, max or value is missing or not an
		// integer, so the constructor fails.
		fMin = Integer.parseInt(ui.getPropertyOrDefault("min", name, getType()));
		fMax = Integer.parseInt(ui.getPropertyOrDefault("max", name, getType()));
		fValue = Integer.parseInt(ui.getPropertyOrDefault("value", name, getType()));

		fThumbOffsetX = ui.getInt("thumb_offsetX", name, getType(), 0);
		fThumbOffsetY = ui.getInt("thumb_offsetY", name, getType(), 0);

		thumbHitMargin = ui.getInt("thumb_touch_hit_margin", name, getType(), 0);
		
		// The thumb rectangle starts as a copy of the zone, so it keeps the zone's size when there
		// is no thumb image.
		fThumbRect = new Rectangle(fZone);
		fHitRect = new Rectangle(fThumbRect);
		computeThumbRect(false);
	}

	/**
	 * Clamps fValue into [fMin, fMax] first, so setValue and end may pass values out of range.
	 * With min 0, max 100, value 50, zone x 10 and width 200, thumb width 20, scale 1 and no
	 * offset, x = 10 + 50*180/100 = 100.
	 */
	public void computeThumbRect(boolean isTouch) {
		
		if (fValue < fMin)
			fValue = fMin;
		if (fValue > fMax)
			fValue = fMax;

		// Thumb size follows the view's scale ratio; x is placed from it.
		if (fThumb != null) {
			fThumbRect.width = (int) (fThumb.getWidth(null) * fView.getScaleRatio());
			fThumbRect.height = (int) (fThumb.getHeight(null) * fView.getScaleRatio());
		}
		
		fThumbRect.x = fZone.x
				+ (int) ((fValue - fMin) * (fZone.width - (fThumbRect.width - fThumbOffsetX * fView.getScaleRatio())) / (fMax - fMin))
				- (int) (fThumbOffsetX * fView.getScaleRatio());
		fThumbRect.y = fZone.y + (int) (fThumbOffsetY * fView.getScaleRatio());
		
		// Ensure hit region is properly centered on the thumb.
		fHitRect = new Rectangle(fThumbRect);
		if (isTouch) {
			fHitRect.translate(-thumbHitMargin, -thumbHitMargin);
			fHitRect.setSize(fHitRect.getWidth() + 2 * thumbHitMargin, fHitRect.getHeight() + 2 * thumbHitMargin);
		}
	}

	@Override
	public String getType() {
		return "slider";
	}

	@Override
	public void paint(GraphicContext g) {
		if (fVisible) {
			int rightWidth = (fRight != null ? fRight.getWidth() : 0);
			int leftWidth = (fLeft != null ? fLeft.getWidth() : 0);

			if (fLeft != null) {
				g.drawImage(fLeft, fZone.x, fZone.y);
			}
			if (fTrack != null) {
				// The track is tiled between the two end caps and fills the width the caps leave
				// free.
				g.drawTiledImage(fTrack, fZone.x + leftWidth, fZone.y, fZone.width - leftWidth - rightWidth, (int) (fTrack
						.getHeight() * fView.getScaleRatio()));
			}
			if (fRight != null) {
				g.drawImage(fRight, fZone.x + fZone.width - rightWidth, fZone.y);
			}

			g.drawImage(fThumb, fThumbRect.x, fThumbRect.y);

			drawDebug(g);
			drawDebug(g, fThumbRect, Color.BLUE);
			drawDebug(g, fHitRect, Color.GREEN);
		}
	}
	
	private static final int NOTHING = -1;
	private static final int THUMB = 0;
	private static final int PLUS = 1;
	private static final int MINUS = 2;
	
	/**
	 * The zone is tested first, so the touch margin only widens the thumb target inside the zone.
	 * Other points in the zone count as PLUS when right of the thumb and MINUS otherwise.
	 */
	public int hit(Point p) {
		
		if (fZone.contains(p)) {
			
			if (fHitRect.contains(p)) // Match detection is wider (for touch).
				return THUMB;
			
			if (p.getX() > fThumbRect.x + fThumbRect.width) 
				return PLUS;
			return MINUS;
		}
		return NOTHING;
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return fView.registerMouseAction(new ThumbSlideAction(), e);
	}

	protected class ThumbSlideAction implements View.MouseAction {

		protected int fHitStatus;
		protected int fOffset;

		@Override
		public boolean begin(MouseEvent e, Point p) {

			// The thumb is rebuilt for the current input kind before the hit test, so touch
			// presses get the wider hit rectangle.
			computeThumbRect(e.isTouch());
			fHitStatus = hit(p);

			if (fHitStatus != NOTHING) {
				// fOffset keeps the grab point within the thumb, so dragging does not snap the
				// thumb's left edge to the pointer.
				fOffset = p.getX() - fThumbRect.x;
				return true;
			}
			return false;
		}

		@Override
		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			if (fHitStatus == THUMB) {
				if (fZone.contains(cur)) {
					// Inverse of the mapping in computeThumbRect, scaled offset included. A
					// pointer outside the zone clamps to max or min depending on the side.
					// Positions matching neither branch leave the value unchanged.
					float offsetX = fThumbOffsetX * fView.getScaleRatio();
					// With min 0, max 100, zone x 10 and width 200, thumb width 20, no offset and
					// fOffset 0, a pointer at x 100 gives 0 + 90/180*100 = 50.
					fValue = fMin + (cur.getX() - fOffset - fZone.x + offsetX)
							/ (fZone.width - fThumbRect.width + offsetX) * (fMax - fMin);
				} else if (cur.getX() > fZone.x + fZone.width + fThumbOffsetX) {
					fValue = fMax;
				} else if (cur.getX() < fZone.x) {
					fValue = fMin;
				}

				computeThumbRect(e.isTouch());
				fView.actionPerformed(fOriginator, fAction, e);
				return true;
			}
			// Presses beside the thumb return false here, and the step is applied only in end.
			return (fHitStatus == NOTHING);
		}

		@Override
		public boolean end(MouseEvent e, Point p) {
			if (fHitStatus == PLUS) {
				// Steps by a tenth of the range, so with min 0 and max 100 each click moves the
				// value by 10. computeThumbRect then clamps the result.
				fValue = fValue + (fMax - fMin) / 10;
			}
			if (fHitStatus == MINUS) {
				fValue = fValue - (fMax - fMin) / 10;
			}

			computeThumbRect(e.isTouch());
			return true;
		}

		@Override
		public void done(MouseEvent e) {
			Log.logDebug("done: " + e);
			// The listener is notified with a null event once the gesture finishes.
			fView.actionPerformed(fOriginator, fAction, null);
		}

		@Override
		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
		}
	}

	public float getValue() {
		return fValue;
	}

	public float getMin() {
		return fMin;
	}

	public float getMax() {
		return fMax;
	}

	/**
	 * The value is stored and then clamped by computeThumbRect, so getValue may return a different
	 * number than the one passed in.
	 */
	public void setValue(float val) {
		fValue = val;
		computeThumbRect(false);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// The thumb is placed again from the new zone.
		computeThumbRect(false);
	}
}
