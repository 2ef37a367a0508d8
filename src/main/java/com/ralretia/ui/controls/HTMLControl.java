/*
 * Shows markup text in a control. The text is parsed into a node list when the control is built
 * and on each setText. Paint lays that list out into fPreparedHTMLText for fDim when nothing is
 * prepared yet or the text or size has changed, then draws it offset to the zone origin. The text
 * style's font and color are installed only while drawing. Mouse events are shifted into
 * zone-local coordinates before they reach the prepared nodes.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.DOWList;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.io.IOException;

public class HTMLControl extends StaticTextControl {
    /**
     * Parsed nodes of fText. If parsing throws, the previous list stays, and it is null when
     * nothing has ever parsed.
     */
    protected DOWList fHTMLText;
    /**
     * Laid-out nodes for fDim, built by HTMLText.prepare in paint; clicks and hover are tested
     * against these.
     */
    protected DOWList fPreparedHTMLText;
    /**
     * Layout size, equal to the zone width and height; setBounds replaces it.
     */
    protected Dimension fDim;

    public HTMLControl(View father,String name,UIProperties ui,UIProperties text) {
        super(father,name,ui,text);
        try {
            // Null text leaves fHTMLText unset, and paint draws nothing for null fText.
            if (fText != null)
                fHTMLText = HTMLText.parse(fText);
        } catch (IOException ioe) {
            Log.logDebug("Malformed HTML: "+ioe);
        }
        fPreparedHTMLText=null;
        fDim=new Dimension(fZone.width,fZone.height);
    }
    
    /**
     * Sets the text of this <code>StaticTextControl's</code> text when there is static text associated
     * to a different static text key than <code>textprop</code>.
     */
    @Override
    public void setText(String textprop,UIProperties text) {
    	fText=text.getProperty(textprop);
    	try {
            if (fText != null)
                fHTMLText = HTMLText.parse(fText);
        } catch (IOException ioe) {
            Log.logDebug("Malformed HTML: " + ioe);
        }
        // Makes the next paint lay the new text out again.
        fTextChanged=true;
    }
    
    /**
     * Changes the text without regarding to its static text key.
     * @param dyntext the new text of this Control
     */
    @Override
	public void setText(String dyntext) {
    	fText=dyntext;
    	try {
            if (fText != null)
                fHTMLText = HTMLText.parse(fText);
        } catch (IOException ioe) {
            Log.logDebug("Malformed HTML: " + ioe);
        }
        fTextChanged=true;
    }
    
    public String getType() {
        // Returns "htmltext" only while no type has been set explicitly.
        return isTypeSet()? super.getType() : "htmltext";
    }

    public void paint(GraphicContext g) {
        if (fVisible && fText != null) {
            installAlpha(g);
            setClip(g);
            try {
                Color oldColor = g.getColor();
                if (fTextStyle.getColor() != null)
                    g.setColor(fTextStyle.getColor());
                Font<?> oldfont = g.getFont();
                
                // A style font wins. Otherwise the current font is derived with style and size,
                // size alone, or style alone, where -1 and PLAIN mean unset; for example, style
                // PLAIN and size 14 reaches the size-only branch and gives a 14-point font.
                if (fTextStyle.getFont() != null) {
                    g.setFont(fTextStyle.getFont().deriveFont(fTextStyle.getStyle(),fTextStyle.getSize()));
                } else if (fTextStyle.getStyle() != Font.PLAIN
                        && fTextStyle.getSize() != -1) {
                    g.setFont(oldfont.deriveFont(fTextStyle.getStyle(),fTextStyle.getSize()));
                } else if (fTextStyle.getSize() != -1) {
                    g.setFont(oldfont.deriveFont((float)fTextStyle.getSize()));
                } else if (fTextStyle.getStyle() != Font.PLAIN) {
                    g.setFont(oldfont.deriveFont(fTextStyle.getStyle()));
                }
                
                // Layout runs after the font is installed so measured widths use it; updateSize
                // then re-lays the view, because the prepared text may need a new size.
                if (fPreparedHTMLText==null || fTextChanged) {
                    fPreparedHTMLText = HTMLText.prepare(fHTMLText,g,fDim,fTextStyle);
                    updateSize(g);
                    fTextChanged=false;
                }

                drawBackground(g,fDim);
                
                if (fPreparedHTMLText!=null) {
                    // Prepared node positions are relative to the zone, so the context is shifted
                    // to its origin for drawing and shifted back afterwards.
                    g.translate(fZone.x,fZone.y);
                    HTMLText.display(fPreparedHTMLText,g,fDim,fTextStyle);
                    g.translate(-fZone.x,-fZone.y);
                }
                
                // reset
                if (fTextStyle.getFont() != null || fTextStyle.getStyle()!=Font.PLAIN 
                        || fTextStyle.getSize()!=-1){
                    // Restores the font under exactly the union of the conditions that replaced it
                    // above.
                    g.setFont(oldfont);
                }
                if (fTextStyle.getColor()!=null) {
                    g.setColor(oldColor);
                }
            } finally {
                // Clip and alpha are undone even if layout or drawing throws.
                resetClip(g);
                uninstallAlpha(g);
            }
        }
        // Runs whether or not the text was drawn.
        drawDebug(g);
    }

	public void updateSize(GraphicContext g) {
		// Asks the owning view to lay out again after the prepared text changes.
		fView.layout();
	}

    /**
     * Hook for subclasses to paint behind the text; draws nothing here.
     */
    protected void drawBackground(GraphicContext g,Dimension dim) {}

    public boolean mousePressed(MouseEvent e) {
        try {
            // Node bounds are zone-relative, so the point is shifted into that space for hit
            // testing and restored in finally so callers see the original point.
            e.translatePoint(-fZone.x,-fZone.y);
            return HTMLText.mouseClicked(fPreparedHTMLText,e);
        } finally {
            e.translatePoint(fZone.x,fZone.y);
        }
    }

    public void mouseMoved(MouseEvent e) {
        try {
            e.translatePoint(-fZone.x,-fZone.y);
            // The superclass handles the move only when no node's hover state changed.
            if (!HTMLText.mouseMoved(fPreparedHTMLText,e,null)) {
                super.mouseMoved(e);
            }
        } finally {
            e.translatePoint(fZone.x,fZone.y);
        }
    }
    
    public void mouseExit(MouseEvent e) {
        try {
            e.translatePoint(-fZone.x,-fZone.y);
            // Lets nodes update their selection for the exit point before the superclass handles
            // the exit; the redraw result is not used.
            HTMLText.mouseMoved(fPreparedHTMLText,e,null);
            super.mouseExit(e);
        } finally {
            e.translatePoint(fZone.x,fZone.y);
        }
    }

    public void setBounds(int x,int y,int w,int h) {
        super.setBounds(x,y,w,h);
        // A new size invalidates the wrapped layout, so the next paint prepares it again.
        fDim=new Dimension(w,h);
        fTextChanged=true;
    }
}
