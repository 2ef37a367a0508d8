/*
 * Paints a plain text button: a filled background and a label. install reads colors, style, size,
 * alignment and font once from the UI properties for the control's name, with "textbutton" as the
 * fallback group. paint sets the graphics font, fills the background, chooses the text color from
 * the enabled, roll-over and selected states, draws the label, and then restores the previous font
 * and color. No preferred size is reported and nothing is kept for uninstall.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

public class TextButtonControlUI implements ControlUI {

    private Color fBackcolor;

    private Color fTextcolor;

    /**
     * -1 means no size was configured.
     */
    private int fSize = -1;

    private Font fFont;
    /**
     * Alignment code passed to drawCellText: 0 left, 1 center, 2 right; stays -1 if "align" holds
     * any other word.
     */
    protected int fCentered = -1;
    protected int fStyle = Font.PLAIN;
    /**
     * Parallel to fBaseStyle: position i maps a style name to its Font constant.
     */
    private final static int[] fBaseStyleAWT = {Font.PLAIN, Font.BOLD, Font.ITALIC};
    private final static String[] fBaseStyle = {"plain", "bold", "italic"};

    public void install(View v, UIProperties ui, Control c) {

        // A missing backcolor falls back to dark gray, and a missing textcolor to white.
        if (ui.getPropertyOrDefault("backcolor", c.getName(), "textbutton") != null) {
            fBackcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("backcolor", c.getName(), "textbutton"));
        } else {
            fBackcolor = Color.darkGray;
        }
        if (ui.getPropertyOrDefault("textcolor", c.getName(), "textbutton") != null) {
            fTextcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("textcolor", c.getName(), "textbutton"));
        } else {
            fTextcolor = Color.white;
        }
        if (ui.getPropertyOrDefault("style", c.getName(), "textbutton") != null) {
            String style = ui.getPropertyOrDefault("style", c.getName(), "textbutton");
            // Case-insensitive match; an unknown name leaves fStyle at PLAIN.
            for (int i = 0; i < fBaseStyle.length; i++) {
                if (fBaseStyle[i].equalsIgnoreCase(style)) {
                    fStyle = fBaseStyleAWT[i];
                    break;
                }
            }
        }
        if (ui.getPropertyOrDefault("size", c.getName(), "textbutton") != null) {
            // Parsed as a plain integer, so a non-numeric value throws NumberFormatException. If
            // unset, fSize keeps its initial -1.
            fSize = Integer.parseInt(ui.getPropertyOrDefault("size", c.getName(), "textbutton"));
        }
        if (ui.getPropertyOrDefault("align", c.getName(), "textbutton") != null) {
            String ori = ui.getPropertyOrDefault("align", c.getName(), "textbutton");
            if (ori.equalsIgnoreCase("LEFT")) {
                fCentered = 0;
            } else if (ori.equalsIgnoreCase("RIGHT")) {
                fCentered = 2;
            } else if (ori.equalsIgnoreCase("CENTER")) {
                fCentered = 1;
            }
        } else {
            fCentered = 1;
        }

        if (ui.getPropertyOrDefault("font", c.getName(), "textbutton") != null) {
            // Uses the style and size parsed above, so those steps must run first. Without a size
            // it takes the standard font's.
            fFont = Font.newFont(ui.getPropertyOrDefault("font", c.getName(), "textbutton"), fStyle,
                    fSize != -1 ? fSize : v.getStandardFont().getSize());
        } else {
            // Without a font property the view's standard font is used as is; the parsed style and
            // size are not applied to it.
            fFont = v.getStandardFont();
        }
    }

    public void paint(GraphicContext g, Control c) {
        if (!c.isVisible()) {
            return;
        }

        Rectangle zone = c.getBounds();

        TextButtonControl b = (TextButtonControl) c;
        Color oldColor = g.getColor();

        Font oldfont = g.getFont();
        // The configured font wins; otherwise a configured size, then a non-plain style, is
        // derived from the current font.
        if (fFont != null) {
            g.setFont(fFont);
        } else if (fSize != -1) {
            g.setFont(oldfont.deriveFont((float) fSize));
        } else if (fStyle != Font.PLAIN) {
            g.setFont(oldfont.deriveFont(fStyle));
        } else if (fStyle != Font.PLAIN && fSize != -1) {
            g.setFont(oldfont.deriveFont(fStyle, fSize));
        }

        g.setColor(fBackcolor);
        // The fill starts one pixel in from the top and left edges.
        g.fillRect(zone.x + 1, zone.y + 1, zone.width - 1, zone.height - 1);

        // Pick the text color and draw the selection frame
        if (b.isEnabled()) {
            // When enabled, rolled-over text is blue, otherwise the configured color; a selected
            // button switches to red and gets a frame two pixels in. Disabled text is gray.
            if (b.isRollOvered()) {
                g.setColor(Color.blue);
            } else {
                g.setColor(fTextcolor);
            }

            if (b.getState()) {
                g.setColor(Color.red);
                g.drawRect(zone.x + 2, zone.y + 2, zone.width - 2, zone.height - 2);
            }
        } else {
            g.setColor(Color.gray);
        }

        // Paint the text
        String text = b.getText();
        if (text != null) {
            GraphicUtilities.drawCellText(g, zone, text, null, fCentered);
        }

        // Restores the caller's font and color so later painting with the same context is
        // unaffected.
        g.setFont(oldfont);
        g.setColor(oldColor);

    }

    public Dimension getPreferredSize() {
        return null;
    }

    public boolean shouldBringUp() {
        return false;
    }

    public void uninstall(Control c) {
    }
}
