/*
 * Holds no per-bar state beyond a preferred size taken at install, and paints entirely from the
 * scrollbar's getters, so every paint reflects the current values and bounds without
 * notifications.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * Draws a ScrollbarControl: the track over the whole zone, then the thumb. The scrollbar's track
 * and thumb images are drawn scaled to their rectangles; without an image the rectangle is
 * filled, dark gray for the track and light gray for the thumb. Subclasses draw them otherwise by
 * overriding drawTrack and drawThumb.
 */
public class ScrollbarControlUI implements ControlUI {

	private Dimension fPreferredSize;

	/**
	 * The preferred size is the size of the track image (else the thumb image), which gives a
	 * bar laid out by constraints its thickness. Without images there is none.
	 */
	@Override
	public void install(View v, UIProperties ui, Control control) {
		ScrollbarControl c = (ScrollbarControl) control;
		// The track image wins when both exist, e.g. a 16x200 track and a 16x30 thumb give 16x200.
		Pixmap img = c.getTrack() != null ? c.getTrack() : c.getThumb();
		fPreferredSize = img == null ? null : new Dimension(img.getWidth(), img.getHeight());
	}

	@Override
	public Dimension getPreferredSize() {
		return fPreferredSize;
	}

	/** Nothing was set up on the control, so nothing is released. */
	@Override
	public void uninstall(Control control) {
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		ScrollbarControl sb = (ScrollbarControl) c;
		// Track first so the thumb is drawn on top of it.
		drawTrack(g, sb);
		drawThumb(g, sb);
	}

	@Override
	public boolean shouldBringUp() {
		return false;
	}

	protected void drawTrack(GraphicContext g, ScrollbarControl c) {
		draw(g, c.getTrack(), c.getTrackRect(), Color.darkGray);
	}

	/** With nothing visible there is no thumb to draw. */
	protected void drawThumb(GraphicContext g, ScrollbarControl c) {
		if (c.getVisibleAmount() == 0) {
			return;
		}
		// getActualThumbSize is the rectangle placed by computeThumbRect, so the drawn thumb
		// matches the one a press is tested against.
		draw(g, c.getThumb(), c.getActualThumbSize(), Color.lightGray);
	}

	private void draw(GraphicContext g, Pixmap img, Rectangle r, Color fill) {
		if (img != null) {
			g.drawImage(img, r.x, r.y, r.width, r.height);
		} else {
			// The previous color is restored so painting that follows is not affected by the fill
			// color.
			Color old = g.getColor();
			g.setColor(fill);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(old);
		}
	}
}
