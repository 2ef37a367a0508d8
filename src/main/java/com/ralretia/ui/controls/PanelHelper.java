package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

/**
 * Represents a panel built with four corners, four borders and a central
 * background. The central portion is either a plain color or an image. This
 * class can be used to decorate other controls.
 *
 * When no name is given, the name of the decorated Control is used to fetch
 * the properties in the UIProperties.
 */
public class PanelHelper {

	/**
	 * Indexed by Corner ordinal. Entries may be null; the size getters then report 0 and that
	 * corner takes no space.
	 */
	private Pixmap[] fCorners;

	private Pixmap[] fBorders;

	private Pixmap fBackground;

	/**
	 * Each constant's lower-cased name is also its property key, e.g. "topleft", so renaming a
	 * constant changes which property is read.
	 */
	public static enum Corner {
		TOPLEFT, BOTTOMLEFT, TOPRIGHT, BOTTOMRIGHT
	};

	public static enum Border {
		TOP, LEFT, BOTTOM, RIGHT
	};

	private Rectangle fInsets = new Rectangle();

	private Color fColor;

	private Control fParent;

	private double fViewRatio = 1.0;

	/**
	 * Create and initialize the panel helper with properties in the section
	 * named after the given control.
	 *
	 * @param view
	 *            The View
	 * @param ui
	 *            The UIProperties to use
	 * @param ctl
	 *            The decorated control
	 */
	public PanelHelper(View view, UIProperties ui, Control ctl) {
		this(view, ui, null, ctl);
	}

	/**
	 * When name is null, the control's name is used, so ctl must never be null.
	 */
	public PanelHelper(View view, UIProperties ui, String name, Control ctl) {
		fParent = ctl;
		fViewRatio = view.getScaleRatio();
		if (name == null)
			name = ctl.getName();

		// create corners

		fCorners = new Pixmap[Corner.values().length];
		for (Corner c : Corner.values()) {
			fCorners[c.ordinal()] = view.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(), name, ctl.getType()));
		}
		// create borders

		fBorders = new Pixmap[Border.values().length];
		for (Border c : Border.values()) {
			fBorders[c.ordinal()] = view.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(), name, ctl.getType()));
		}

		// value is an image or a color

		String backimg = ui.getPropertyOrDefault("back", name, ctl.getType());
		// "none" turns the central fill off. Otherwise the value is tried as an image, then as a
		// color. If both fail, paint draws no central fill.
		if (backimg != null && !backimg.equals("none")) {

			try {
				// try with an image
				fBackground = view.loadImage(backimg);
			} catch (Exception ex) {
				// do nothing
			}

			if (fBackground == null) {
				// not an image, maybe a color ?
				try {
					fColor = GraphicUtilities.getColor(backimg);
				} catch (Exception e) {
					// do nothing one more time
				}
			}
		}

		// Insets are added to the central rectangle, not subtracted. With zone 200 wide, 20-pixel
		// side corners and insets "5,0,-10,0", the fill starts at zone.x+15 and is 170 wide.
		if (ui.getPropertyOrDefault("insets", name, ctl.getType()) != null) {
			fInsets = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("insets", name, ctl.getType()));
		}
	}

	/**
	 * Order matters: background first, then borders, then corners, so corners sit on top of the
	 * border ends. The ratio is read again here because the view's scale can change after
	 * construction.
	 */
	public void paint(GraphicContext g, Rectangle zone) {

		// Check the view ratio every time.

		fViewRatio = fParent.getView().getScaleRatio();

		// a. Draw the central background.
		//
		if (fBackground != null) {
			// compute the tiling.
			int x, y, h, w;
			// The fill starts half a corner in, so it runs under the borders. At ratio 1 with
			// 20x20 corners and a 200x100 zone: x = zone.x+10, y = zone.y+10, w = 180, h = 80.
			h = zone.height - (getHeight(Corner.BOTTOMRIGHT) / 2 + getHeight(Corner.BOTTOMLEFT) / 2)
					+ fInsets.height;
			w = zone.width - (getWidth(Corner.TOPRIGHT) / 2 + getWidth(Corner.TOPLEFT) / 2) + fInsets.width;
			x = zone.x + getWidth(Corner.TOPLEFT) / 2 + fInsets.x;
			y = zone.y + getHeight(Corner.TOPLEFT) / 2 + fInsets.y;
			g.drawTiledImage(fBackground, x, y, w, h);
		} else if (fColor != null) {
			Color old = g.getColor();
			g.setColor(fColor);
			g.fillRect(zone.x + getWidth(Corner.TOPLEFT) / 2 + fInsets.x,
					zone.y + getHeight(Corner.TOPLEFT) / 2 + fInsets.y, zone.width
							- (getWidth(Corner.TOPRIGHT) / 2 + getWidth(Corner.TOPLEFT) / 2) + fInsets.width,
					zone.height - (getHeight(Corner.BOTTOMRIGHT) / 2 + getHeight(Corner.BOTTOMLEFT) / 2)
							+ fInsets.height);
			// Restores the caller's color so later drawing is not tinted.
			g.setColor(old);
		}

		// b. Draw the four borders.

		g.drawTiledImage(fBorders[Border.TOP.ordinal()], zone.x + getWidth(Corner.TOPLEFT), zone.y,
				zone.width - (getWidth(Corner.TOPRIGHT) + getWidth(Corner.TOPLEFT)), getHeight(Border.TOP));

		g.drawTiledImage(fBorders[Border.BOTTOM.ordinal()], zone.x + getWidth(Corner.BOTTOMLEFT), zone.y
				+ zone.height - getHeight(Border.BOTTOM),
				zone.width - (getWidth(Corner.BOTTOMRIGHT) + getWidth(Corner.BOTTOMLEFT)), getHeight(Border.BOTTOM));

		g.drawTiledImage(fBorders[Border.LEFT.ordinal()], zone.x, zone.y + getHeight(Corner.TOPLEFT),
				getWidth(Border.LEFT), zone.height - (getHeight(Corner.BOTTOMLEFT) + getHeight(Corner.TOPLEFT)));

		g.drawTiledImage(fBorders[Border.RIGHT.ordinal()], zone.x + zone.width - getWidth(Border.RIGHT),
				zone.y + getHeight(Corner.TOPRIGHT), getWidth(Border.RIGHT),
				zone.height - (getHeight(Corner.BOTTOMRIGHT) + getHeight(Corner.TOPRIGHT)));

		// c. Draw the four corners.

		g.drawImage(fCorners[Corner.TOPLEFT.ordinal()], zone.x, zone.y);
		g.drawImage(fCorners[Corner.BOTTOMLEFT.ordinal()], zone.x, zone.y + zone.height - getHeight(Corner.BOTTOMLEFT));
		g.drawImage(fCorners[Corner.TOPRIGHT.ordinal()], zone.x + zone.width - getWidth(Corner.TOPRIGHT), zone.y);
		g.drawImage(fCorners[Corner.BOTTOMRIGHT.ordinal()], zone.x + zone.width - getWidth(Corner.BOTTOMRIGHT),
				zone.y + zone.height - getHeight(Corner.BOTTOMRIGHT));
	}

	/**
	 * Scaled by the view ratio and truncated, e.g. 25 pixels at 1.5 gives 37.
	 */
	private int getHeight(Corner c) {
		return (int) (fCorners[c.ordinal()] != null ? fCorners[c.ordinal()].getHeight() * fViewRatio : 0);
	}

	private int getWidth(Corner c) {
		return (int) (fCorners[c.ordinal()] != null ? fCorners[c.ordinal()].getWidth() * fViewRatio : 0);
	}

	private int getHeight(Border c) {
		return (int) (fBorders[c.ordinal()] != null ? fBorders[c.ordinal()].getHeight() * fViewRatio : 0);
	}

	private int getWidth(Border c) {
		return (int) (fBorders[c.ordinal()] != null ? fBorders[c.ordinal()].getWidth() * fViewRatio : 0);
	}
}
