/*
 * Draws one pixmap for a control, optionally inside a rotation transform. The pixmap can be
 * stretched to the bounds, fitted with its aspect ratio kept, centred at natural size, or drawn at
 * the bounds' origin. install reads the options and the image from UIProperties. setImage stores
 * an image and calls computeImageSize, which fills fX, fY, fWidth, fHeight and the default
 * rotation centre. paint then uses those values for the keep-ratio and centred cases, so they
 * reflect the bounds at the last setImage call. Subclasses override getImage to pick an image per
 * state and drawImageAtPosition to change non-resized drawing.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class PixmapUI implements ControlUI {

	public static final double DEFAULT_ROTATION = 0;

    private Control fControl;

	private final static double kDefaultZoom = 1.0;

	private Pixmap fBackground;

	private boolean fResize;

	private boolean fKeepRatio;

	/**
	 * Target size from the last computeImageSize: the fitted size when keeping the ratio,
	 * otherwise the image's own size.
	 */
	private int fHeight, fWidth;

	/**
	 * This stores the reciprocal of the scale. Scale 2 gives fZoom 0.5, and getPreferredSize
	 * divides by fZoom, doubling the width.
	 */
	private double fZoom = kDefaultZoom;

	private boolean fCenter;

	private int fX, fY;

	/**
	 * Gates pushRotation and popRotation, so near-zero angles add no transform.
	 */
	private boolean hasRotation = false;
	private double fRotation = DEFAULT_ROTATION;
	private Point fRotationCenter;
	/**
	 * True only after setRotationCenter is called with a non-null point; computeImageSize then
	 * leaves that centre alone.
	 */
	private boolean fRotationCenterSet;

	@Override
    public void install(View v, UIProperties ui, final Control c) {
		fControl = c;
		String name = c.getName();
		String type = c.getType();
		fBackground = v.loadImage(ui.getPropertyOrDefault("back", name, type));
		fResize = ui.getBoolean("resize", name, type, false);
		fKeepRatio = ui.getBoolean("keep_ratio", name, type, false);
		fCenter = ui.getBoolean("center", name, type, false);
		setScale(ui.getDouble("scale", name, type, kDefaultZoom));
		setRotation(ui.getDouble("rotation", name, type, DEFAULT_ROTATION));
	}

    @Override
    public void uninstall(Control c) {
    }

	public void paint(GraphicContext g, Control c) {
		Rectangle bounds = c.getBounds();
		// getImage is the hook subclasses use to pick the state image.
		paint(g, bounds, getImage(c));
	}

	public Pixmap getImage(Control c) {
		return fBackground;
	}

	public void paint(GraphicContext g, Rectangle bounds, Pixmap image) {

		if (isVisible()) {
			pushRotation(g);

			if (image != null) {
				if(fControl.hasAlpha())
					image.setHasAlpha(true);
				// If resizing without keeping the ratio, the image is stretched to the bounds. If
				// resizing with the ratio kept, it is drawn into the fitted rectangle. Without
				// resizing, it is drawn at natural size from the centred origin or the bounds'
				// origin.
				if (fResize) {
					if (!fKeepRatio)
						g.drawImage(image, bounds.x, bounds.y, bounds.width,
								bounds.height);
					else {
						g.drawImage(image, fX, fY, fWidth, fHeight);
					}
				} else {
					if (fCenter)
						drawImageAtPosition(g, image, fX, fY, fWidth, fHeight);
					else
						drawImageAtPosition(g, image, bounds.x, bounds.y,
								bounds.width, bounds.height);
				}
			}

			fControl.drawDebug(g);

			// This pops the transform pushed above; both check the same flag, so they stay paired
			// within one paint.
			popRotation(g);
		}
	}

    public void popRotation(GraphicContext g) {
        if (hasRotation) {
        	g.popTransform();
        }
    }

	public void pushRotation(GraphicContext g) {
        if (hasRotation) {
        	// The centre is computed lazily from the bounds if neither setRotationCenter nor
        	// computeImageSize has set it yet.
        	g.pushTransform(AffineTransform.getRotateInstance(getRotation(), getRotationCenter().x, getRotationCenter().y));
        }
    }

    public boolean isVisible() {

        return fControl.isVisible();
    }

	/**
	 * Called only when not resizing
	 * @param x
	 * @param y
	 */
	public void drawImageAtPosition(GraphicContext g, Pixmap image, int x, int y, int width,
			int height) {
		g.drawImage(image, x, y);
	}

	public boolean getResize() {
		return fResize;
	}

	public boolean shouldBringUp() {
		return true;
	}

	public synchronized void setImage(Pixmap image) {
		fBackground = image;
		computeImageSize();
	}

	public void computeImageSize() {

		if (fBackground != null) {

			Rectangle bounds = fControl.getBounds();
			// adapt image size to control dimension
			if (fKeepRatio) {
				// For a 200x100 image in 100x80 bounds, the ratio is 2, so the width becomes 100
				// and the height 100/(200/100)=50, which fits. For a 100x200 image in 80x100
				// bounds, the height becomes 100 and the width 50.
				double imgratio = (double) fBackground.getWidth()
						/ fBackground.getHeight();
				if (imgratio > 1) {
					fWidth = bounds.width;
					fHeight = (int) (fBackground.getHeight() / ((double) fBackground
							.getWidth() / bounds.width));
					// If fitting by width overflows the height, the fit is redone by height, so
					// the result always fits inside both dimensions.
					if (fHeight > bounds.height) {
						fHeight = bounds.height;
						fWidth = (int) (fBackground.getWidth() / ((double) fBackground
								.getHeight() / bounds.height));
					}
				} else {
					fHeight = bounds.height;
					fWidth = (int) (fBackground.getWidth() / ((double) fBackground
							.getHeight() / bounds.height));
					if (fWidth > bounds.width) {
						fWidth = bounds.width;
						fHeight = (int) (fBackground.getHeight() / ((double) fBackground
								.getWidth() / bounds.width));
					}

				}
			} else {
				fWidth = fBackground.getWidth();
				fHeight = fBackground.getHeight();
			}

			if (fCenter) {
				// Bounds x=10 and width 100 with fWidth 50 gives fX = 10 + (100 - 50) / 2 = 35.
				fX = bounds.x + (bounds.width - fWidth) / 2;
				fY = bounds.y + (bounds.height - fHeight) / 2;
			} else {
				fX = bounds.x;
				fY = bounds.y;
			}
			// Keeps a center given through setRotationCenter.
			if (!fRotationCenterSet)
				computeDefaultRotationCenter();
		}
	}

	public void setScale(double newScale) {
		fZoom = 1.0 / newScale;
	}

	public double getScale() {
		return 1.0 / fZoom;
	}

	public Dimension getMinimumSize() {
		// Only a resizing control reports a minimum size, equal to the image's own pixel size.
		if (fBackground != null && fResize)
			return new Dimension(fBackground.getWidth(),
					fBackground.getHeight());
		else {
			return null;
		}
	}

	public Dimension getPreferredSize() {
		if (fBackground != null && fResize)
			return new Dimension((int) (fBackground.getWidth() / fZoom),
					(int) (fBackground.getHeight() / fZoom));
		else {
			return null;
		}
	}

	public void flushImage() {
		if (fBackground != null)
			fBackground.flush();
	}

    public void setRotation(double rotation) {
        // disable hasRotation for small rotations
        if (Math.abs(rotation) >= 1.0/100.0)
        	hasRotation = true;
        else
        	hasRotation = false;

        this.fRotation = rotation;
    }

    public double getRotation() {
        return fRotation;
    }

    public void setRotationCenter(Point center) {
    	this.fRotationCenter = center;
    	// Passing null clears the explicit centre, and the next computeImageSize or
    	// getRotationCenter recomputes the default.
    	fRotationCenterSet = center != null;
    }

    public Point getRotationCenter() {
    	// Computed lazily from the control's bounds when none is set yet.
    	if(this.fRotationCenter == null)
    		computeDefaultRotationCenter();
    	return fRotationCenter;
    }

    /**
     * Sets the centre first so the new angle is applied around it.
     */
    public void setRotation(float angle, Point center) {
        setRotationCenter(center);
        setRotation(angle);
    }

    private void computeDefaultRotationCenter() {
    	Rectangle bounds = fControl.getBounds();
    	// The centre of the bounds, which is also the centre of a centered image.
    	fRotationCenter = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    public Control getControl() {
        return fControl;
    }
}
