/*
 * Shows HTML-parsed text inside a fixed zone and scrolls it vertically with a scrollbar control
 * that is created on first use and placed to the right of this control. setText parses the string
 * and flags the content as changed. The next paint lays out the text against fDim, measures it,
 * and passes the new range to the scrollbar. Scrollbar adjustments set top, which paintComponent
 * subtracts when drawing and the mouse handlers add when mapping pointer positions into the
 * layout. Mouse events are shifted into content coordinates and shifted back afterward, so other
 * handlers see the original point.
 */
package com.ralretia.ui.controls;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.DOWList;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.io.IOException;

/**
 * A Text control that can be longer than its box, with a scrollbar to move it up and down.
 */
public class ScrollableTextControl extends StaticTextControl 
{

    /**
     * Created on the first call to getVerticalScrollbar, which also adds it to the view, so code
     * should use the getter rather than this field.
     */
    private ScrollbarControl fVerticalScroll;

    private final UIProperties fText;
    private final UIProperties fUI;

    /**
     * Scroll offset in pixels, meaning how far the content is shifted up. It is set from the
     * scrollbar value.
     */
    private int top;

    protected DOWList fHTMLText;
    /**
     * Layout of fHTMLText for the current fDim. It is null until the first paint and is rebuilt
     * whenever fContentChanged is set.
     */
    protected DOWList fPreparedHTMLText;
    protected Dimension fDim;

    private String fContent;
    /**
     * Set by setText through contentChanged, so the next paint prepares and measures the layout
     * again.
     */
    private boolean fContentChanged;

    /**
     * Bounds of the prepared layout. The height stays 0 until the first paint measures it.
     */
    private Rectangle fContentRect = new Rectangle();

    public ScrollableTextControl(View father, String name, UIProperties ui, UIProperties text) 
    {
        super(father, name, ui, text);
        fUI = ui;
        fText = text;
        
        // The text StaticTextControl read from the files is shown until setText replaces it.
        fContent = getText();
        try
        {
            if (fContent != null)
            {
                // If parsing fails, fHTMLText keeps its previous value and the error is only
                // logged.
                fHTMLText = HTMLText.parse(fContent);    
            }
        }
        catch (IOException ioe)
        {
            Log.logDebug("Malformed HTML: "+ioe);
        }
        fPreparedHTMLText = null;
        getVerticalScrollbar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                setTop(getVerticalScrollbar().getValue());
            }
        });
        // The content height is still 0 here because nothing has been prepared yet; updateScroll
        // sets the real range after the first paint.
        getVerticalScrollbar().setValues(getTop(), fZone.height, 0, getContentHeight());
        fDim = new Dimension(fZone.width,fZone.height);
    }
    
    private int getContentHeight()
    {
       return fContentRect.height;
    }

    private int getTop()
    {
    	return top;
    }
    
    protected void setTop(int a_top){
    	this.top = a_top;
    	
    }
    
    @Override
    public boolean mousePressed(MouseEvent e)
    {        
        try
        {
            // Converts the point to content coordinates by subtracting the zone origin and adding
            // top, e.g. zone y 100, top 40 and pointer y 130 give 70.
            e.translatePoint(-fZone.x,-fZone.y+top);
            return HTMLText.mouseClicked(fPreparedHTMLText,e);
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
           // Restores the point even when the click handler throws, because the same event object
           // goes on to other code.
           e.translatePoint(fZone.x,fZone.y-top);            
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        e.translatePoint(-fZone.x,-fZone.y+top);
        try
        {
            // When the HTML text handles the move, the superclass handling is skipped.
            if (HTMLText.mouseMoved(fPreparedHTMLText,e,null)) return;
        }
        catch (Exception ex)
        {            
        }
        finally
        {
            e.translatePoint(fZone.x,fZone.y-top);
        }           
        // The event is back in view coordinates here because the finally block has already
        // restored it.
        super.mouseMoved(e);    
    }

    @Override
    public void mouseExit(MouseEvent e)
    {
        e.translatePoint(-fZone.x,-fZone.y+top);
        try
        {
            // Passed on as a move so the HTML text can update its hover state when the pointer
            // leaves.
            HTMLText.mouseMoved(fPreparedHTMLText,e,null);
        }
        catch (Exception ex)
        {            
        }
        finally
        {
           e.translatePoint(fZone.x,fZone.y-top);
        }
        super.mouseExit(e);
    }
        
    @Override
    public boolean mouseWheelMoved(MouseWheelEvent e)
    {
        // The scrollbar handles the wheel, and its listener then updates top.
        return getVerticalScrollbar().mouseWheelMoved(e);
    }

    // Paint
    @Override
    public void paint(GraphicContext g) {
		if (fVisible) {
			// The child context is clipped to the zone with its origin at the zone's top-left, so
			// content is drawn in zone-local coordinates.
			GraphicContext gg = g.create(fZone.x,fZone.y,fZone.width,fZone.height);
	        try {
				paintComponent(gg);
			} finally {
				gg.dispose();
			}
		}
    }
    
    public void paintComponent(GraphicContext g) {
        
        if (fText != null){
            // Shift the drawing up by the scroll offset. The translate at the end reverses this, so
            // the caller's context ends unchanged.
            g.translate(0, -getTop());
            Color oldColor = g.getColor();
            if (fTextStyle.getColor() != null){
                g.setColor(fTextStyle.getColor());
            }
            
            Font oldfont = g.getFont();
            if (fTextStyle.getFont() != null) {
            	g.setFont(fTextStyle.getFont());
            } else	if (fTextStyle.getStyle()!=Font.PLAIN && fTextStyle.getSize()!=-1) {
            	g.setFont(oldfont.deriveFont(fTextStyle.getStyle(),fTextStyle.getSize()));
            } else if (fTextStyle.getSize()!=-1) {
            	g.setFont(oldfont.deriveFont((float)fTextStyle.getSize()));
            } else if (fTextStyle.getStyle()!=Font.PLAIN) {
            	g.setFont(oldfont.deriveFont(fTextStyle.getStyle()));
            }
			
            // Layout happens here because it needs the graphic context for font metrics, and this
            // is the only place the scrollbar range is updated after content changes.
            if (fPreparedHTMLText == null || fContentChanged)
            {
               fPreparedHTMLText = HTMLText.prepare(fHTMLText, g, fDim, fTextStyle);
               fContentRect = HTMLText.computeBounds(fPreparedHTMLText, g);
               updateScroll();
               fContentChanged = false;
            }
            
            if (fPreparedHTMLText != null)
            {
                HTMLText.display(fPreparedHTMLText, g, fDim, fTextStyle);
            }

            // Uses the same conditions as the font selection above, so the font is restored
            // whenever one of those branches may have changed it.
            if (fTextStyle.getFont() != null ||
            		fTextStyle.getStyle()!=Font.PLAIN  ||
					fTextStyle.getSize()!=-1) 
            {
				g.setFont(oldfont);
			}	
            
            if (fTextStyle.getColor() != null){
                g.setColor(oldColor);
            }
            g.translate(0, getTop());
        }
    }

    private ScrollbarControl getVerticalScrollbar(){
       
        if (fVerticalScroll == null){
            fVerticalScroll = new ScrollbarControl(fView, getName() + ".vertical.scroll", fUI, fText);

            fVerticalScroll.setMaximum(0);
            fVerticalScroll.setVisibleAmount(0);
            fVerticalScroll.setUnitIncrement(10);
            fVerticalScroll.setOrientation(ScrollbarControl.VERTICAL);
            
            fVerticalScroll.setLayer(fLayer);
            fView.addControl(fVerticalScroll);
            // These constraints attach the scrollbar's left edge to this control's right edge and
            // match its top and bottom to this control.
            fView.addControlConstraint(fVerticalScroll,AttributeType.left,"right,0,"+getName());
            fView.addControlConstraint(fVerticalScroll,AttributeType.top,"top,0,"+getName());
            fView.addControlConstraint(fVerticalScroll,AttributeType.bottom,"bottom,0,"+getName());
         
        }
        return fVerticalScroll;
    }  

    public void contentChanged()
    {
       fContentChanged = true;
    }
    
    public void updateScroll()
    {
    	// The visible amount is the zone height and the maximum is the content height plus 10,
    	// e.g. content 300 and zone 200 give a range of 0 to 310 with 200 visible.
    	getVerticalScrollbar().setValues(getTop(), fZone.height, 0, fContentRect.height+10);
    }
    
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        // The layout size passed to prepare follows the new zone size.
        fDim = new Dimension(fZone.width,fZone.height);
        updateScroll();
    }
    
    @Override
    public void setText(String dyntext){
        fContent = dyntext;
        try
        {
            if (fContent != null)
            {
                fHTMLText = HTMLText.parse(fContent);    
            }
        }
        catch (IOException ioe)
        {
            Log.logDebug("Malformed HTML: "+ioe);
        }
        // Only sets the flag; the parsed text is laid out at the next paint.
        contentChanged();
    }

	@Override
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		// Vertical Scroll
		getVerticalScrollbar().setVisible(visible);
	}
	
	public void resetScrollbar() {
		// Moves drawing back to the start of the content, and the next updateScroll passes top to
		// the scrollbar.
		setTop(0);
	}

}
