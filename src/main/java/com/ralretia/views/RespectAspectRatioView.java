/*
 * Fits a fixed nominal layout into the actual view size without distorting it.
 * computeTransformation takes the smaller of the width and height ratios as the scale and centres
 * the layout along the other axis, with offsets in nominal units. layout hands that ratio to the
 * layout manager, and paint tiles the pattern over the full area, clips to the scaled layout
 * rectangle and sets the ratio on the graphics context. With no nominal size, the ratio is 1 and
 * the getters defer to the superclass.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.ui.ImageLibrary;

/**
 * Derivated view from {@link com.ralretia.views.AbstractView} making sure
 * that the aspect ratio is respected
 */
public abstract class RespectAspectRatioView extends AbstractView {

    /**
     * When null, scaling is disabled and the size, offset and ratio getters defer to the
     * superclass.
     */
    private Dimension fNominalSize;

    private float	fScaleRatio;
    private int	fOffsetX;
    private int fOffsetY;

    protected Pixmap	pattern;

    private Dimension fSize;

    protected Thread fDragOverThread;
    protected SleepTimer fTimer;

    public RespectAspectRatioView(ViewConfig config) {
        super(config.size.width, config.size.height, config.library);
        fNominalSize = config.nominal;
        computeTransformation(config.size);
    }

    public RespectAspectRatioView(Dimension size, Dimension nominal, ImageLibrary library) {
        super(size.width, size.height, library);
        fNominalSize = nominal;
        computeTransformation(size);
    }

    public RespectAspectRatioView(int w, int h) {
        // Has no nominal size, so the ratio stays at 1.
        this(new Dimension(w,h), null, null);
    }

    @Override
    public void layout() {
        if (fLayout!=null)
            fLayout.setScreenRatio(fScaleRatio);
        super.layout();
    }

    @Override
    public synchronized void paint(GraphicContext g) {
        // The pattern is drawn before the clip is set, so it also fills the borders outside the
        // layout.
        if (pattern!=null) {
            g.drawTiledImage(pattern, 0, 0, fSize.width, fSize.height);
        }

        // The offsets and layout size are in nominal units, so they are multiplied by the ratio to
        // get device pixels.
        g.setDefaultClip(
                (int)(fOffsetX*fScaleRatio),
                (int)(fOffsetY*fScaleRatio),
                (int)(getLayoutSize().width*fScaleRatio),
                (int)(getLayoutSize().height*fScaleRatio));
        g.setClip(null);
        g.setScaleRatio(fScaleRatio);
        super.paint(g);
    }

    private void	computeTransformation(Dimension size) {
        fSize  = size;

        if (fNominalSize==null) {
            fScaleRatio = 1.0f;
            fOffsetX = fOffsetY = 0;
        } else {
            // Calcul du scaleRatio : division du rapport des largeurs et hauteurs
            float scaleRatioH = (float)size.width/(float)fNominalSize.width;
            float scaleRatioV = (float)size.height/(float)fNominalSize.height;
            // Size 1600x900 with nominal 800x600 gives 2.0 and 1.5; the smaller, 1.5, wins, and
            // offsetX is (int)(1066.67 - 800) / 2 = 133, centring the layout horizontally.
            if (scaleRatioH>scaleRatioV) {
                fScaleRatio = scaleRatioV;
                fOffsetX	= ((int)(size.width  / fScaleRatio-fNominalSize.width))/2;
                fOffsetY	= 0;
            } else {
                fScaleRatio = scaleRatioH;
                fOffsetX	= 0;
                fOffsetY	= ((int)(size.height / fScaleRatio-fNominalSize.height))/2;
            }
        }
    }

    public float getScaleRatio() {
        if (fNominalSize==null)
            return super.getScaleRatio();
        return fScaleRatio;
    }

    public Point getTopLeftOffset() {
        if (fNominalSize==null)
            return super.getTopLeftOffset();

        return new Point(fOffsetX,fOffsetY);
    }

    public Dimension getLayoutSize() {
        if (fNominalSize==null)
            return super.getLayoutSize();
        return fNominalSize;
    }

    public synchronized void reSize(Dimension d) {
        // The transformation is recomputed first so that the new ratio and offset are already in
        // place when super.reSize and the font rescale run.
        computeTransformation(d);
        super.reSize(d);
        fFontCache.rescale(getScaleRatio());
    }
}
