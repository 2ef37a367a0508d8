/*
 * A single-line text editing control that keeps its text in a StringBuffer, a caret index
 * (fXCursor) and a horizontal scroll index (fXOffset), both counted in characters. The constructor
 * reads colors, font, echo character, columns, style and a background image from UIProperties. Key
 * and mouse handlers move the caret, set the selection pair selectedStartX/selectedEndX (-1
 * meaning unset) and edit the buffer; Enter release calls fireAction, Ctrl-Space calls
 * fireCompletion, and most text changes call fireText. Every pixel measurement reads fm, which is
 * only assigned in setupFontData during drawComponent, so caret scrolling and mouse hit-testing
 * rely on at least one paint having run first.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Vector;

public class TextFieldControl extends Control {
	
    /**
     * Listeners notified on Enter release; fireAction iterates a clone taken under the lock, so a
     * listener may add or remove listeners while being called.
     */
    private final Vector<ActionListener>
    pushListeners = new Vector<ActionListener>();

    private final Vector<TextListener>
    pushTextListeners = new Vector<TextListener>();
    /**
     * Listeners asked for a completion on Ctrl-Space; each may leave a context in fCompletionMap
     * for its next request.
     */
    private final Vector<CompletionListener> pushCompletionListeners =
    		new Vector<CompletionListener>();

    /**
     * The edited text; setText, deleteChar and deleteSelectedText swap in a new buffer instead of
     * mutating this one.
     */
    private StringBuffer fBuffer;

    /**
     * Caret index, from 0 to fBuffer.length(); the caret sits before the character at this index.
     */
    private int fXCursor = 0;

    /**
     * Longest text length in characters seen by drawText; setText resets it to 0.
     */
    private int fMaxWidth = 0;

    /**
     * Baseline y inside the clipped drawing context, recomputed by setupFontData on every
     * drawComponent.
     */
    private int fBaseLine = 0;
	
	/**
	 * Metrics captured from the drawing context; every width and ascent helper below reads it.
	 */
	private FontMetrics fm;  
	
    /**
     * Height of the selection highlight: max ascent plus max descent plus 1.
     */
    private int fLineSize = 0;

    /**
     * Index of the first visible character; text is drawn shifted left by the width of the
     * characters before it.
     */
    private int fXOffset = 0;

    private boolean fInsert = true; /* In insert mode*/

    /**
     * Selection anchor index, or -1; it may be greater than selectedEndX, so readers order the
     * pair first.
     */
    private int selectedStartX = -1;

    private int selectedEndX = -1;
    private boolean editable = true;
    static final int TEXT_XPAD = 0;

    static final int TEXT_YPAD = 10;

    private int columns = 30;

    /**
     * Zero means the text is shown as typed; otherwise each character is displayed, measured and
     * copied as this character.
     */
    private char echoChar = 0;

    private Color foreground = Color.black;

    private Color background = Color.white;

    private Font<?> font;

    /**
     * When true, no background fill or bevel is drawn and the 5 pixel top or bottom baseline pad
     * is dropped.
     */
    private final boolean fNaked;

    /**
     * Caret opacity; paint moves it by fInc each visible frame and flips direction at the 0.1 and
     * 1.0 bounds.
     */
    private float fAlpha = 1.0f;

    private int fFrame;

    private float fInc = -0.05f; 
    
    protected int fStyle = Font.PLAIN;
    
	/**
	 * Per-listener completion context, cleared by nearly every caret move or edit so a context
	 * only carries over between consecutive completion requests.
	 */
	private final Map<CompletionListener, CompletionContext>
	fCompletionMap = Maps.newHashMap();

    /**
     * Parallel to fBaseStyle: the name at index i selects the style constant at index i, e.g.
     * "Bold" matches index 1 and gives Font.BOLD.
     */
    private static final int[]
    fBaseStyleAWT = { Font.PLAIN
                      ,
                      Font.BOLD
                      ,
                      Font.ITALIC
                    };

    private static final String[] fBaseStyle = {
        "plain",
        "bold",
        "italic"
    };
    /**
     * Optional image drawn under the field; may be null, in which case paint draws only the
     * component.
     */
    private final Pixmap fBackgroundImage;

    /**
     * Supplies the vertical alignment code (0 top, 1 center, 2 bottom) used by setupFontData.
     */
    private TextStyle fTextStyle;

    public TextFieldControl(View father , String name ,
                            UIProperties ui ,
                            UIProperties text)
    {
        // Every property below is looked up by control name and type, with absent values keeping
        // the defaults set here.
        super(father , name , ui , text);

        fBuffer = new StringBuffer("");
        fNaked = ui.getBoolean("naked" , name , getType() , false);

        if (ui.getPropertyOrDefault("background" , name , getType()) != null)
            background = GraphicUtilities.getColor(ui.getPropertyOrDefault("background" , name , getType()));
        else background = Color.white;
        if (ui.getPropertyOrDefault("foreground" , name , getType()) != null)
            foreground = GraphicUtilities.getColor(ui.getPropertyOrDefault("foreground" , name , getType()));
        else foreground = Color.black;

        int size = 12;
        String fontface = "dialog";

        if (ui.getPropertyOrDefault("size" , name , getType()) != null)
            size = Integer.parseInt(ui.getPropertyOrDefault("size" , name , getType()));

        // Read after "size", so "fontsize" wins when both are set.
        if (ui.getPropertyOrDefault("fontsize" , name , getType()) != null)
            size = Integer.parseInt(ui.getPropertyOrDefault("fontsize" , name , getType()));

        if (ui.getPropertyOrDefault("font" , name , getType()) != null)
            fontface = ui.getPropertyOrDefault("font" , name , getType());

        echoChar = 0;
        // Only the first character of the property is used; an empty value leaves masking off.
        if ((ui.getPropertyOrDefault("echochar" , name , getType()) != null) &&
            (ui.getPropertyOrDefault("echochar" , name , getType()).length() > 0))
            echoChar = ui.getPropertyOrDefault("echochar" , name , getType()).charAt(0);

        if (ui.getPropertyOrDefault("columns" , name , getType()) != null)
            columns = ui.getInt("columns" , name , getType() , 80);

        if (ui.getPropertyOrDefault("style" , name , getType()) != null) {
            String styleName = ui.getPropertyOrDefault("style" , name , getType());
            // Case-insensitive match against the style names; an unknown name leaves fStyle at
            // PLAIN.
            for (int i = 0; i < fBaseStyle.length; i++)
                if (fBaseStyle[i].equalsIgnoreCase(styleName)) {
                    fStyle = fBaseStyleAWT[i];
                    break;
                }
        }

        Font<?> font = Font.newFont(fontface , fStyle , size);

        // A named font from the view replaces the one built above; deriveFont then applies the
        // configured style and size in both cases.
        if (ui.getPropertyOrDefault("font" , name , getType()) != null)
            font = fView.getFont(ui.getPropertyOrDefault("font" , name , getType()));

        setFont(font.deriveFont(fStyle , size));

        setBackground(background);
        setForeground(foreground);

        // The image name is read from the view's own properties rather than from ui.
        fBackgroundImage =
            fView.loadImage(fView.getProperties().getPropertyOrDefault("back" , name , getType()));

        fTextStyle = new TextStyle(father , name , ui , getType());
    }

    /**
     * Paints the TextField.
     * @param g The graphics context
     */
    public void paint(GraphicContext g) {
        if (fVisible) {
            // fFrame becomes 1 and is reset at once, so the alpha step happens on every visible
            // paint; starting at 1.0 with -0.05 it falls for about 18 paints, reaches 0.1 or
            // below, then climbs back.
            fFrame++;
            if (fFrame == 1) {
                fFrame = 0;
                fAlpha += fInc;
                if ((fAlpha <= 0.1f) || (fAlpha >= 1.0f))
                    fInc = -fInc;
            }

            if (fBackgroundImage != null) {
            	// Uses fBaseLine from the previous draw: with height 30 and baseline 20 the image
            	// is drawn 5 pixels above the zone top.
            	int y = fZone.y - (fZone.height - fBaseLine)/2;
                g.drawImage(fBackgroundImage , fZone.x , y , fZone.width ,
                                 fZone.height);
            }

            // The child context is placed on fZone so drawComponent works in local coordinates
            // from 0,0; the finally block disposes it even if drawing throws.
            GraphicContext gg = g.create(fZone.x , fZone.y , fZone.width ,
                                           fZone.height);
            try {
                drawComponent(gg);
            }
            finally {
                gg.dispose();
            }

            // Debug drawing uses the outer context, after the child has been disposed.
            drawDebug(g);
        }
    }

    /**
     * Gets the type of the control
     * @return the type of the control (textfield)
     */
    public String getType()
    {
        return isTypeSet() ? super.getType() : "textfield";
    }

    /**
     * Paints the text field.
     * @param g The graphics context
     */
    public synchronized void drawComponent(GraphicContext g)
    {
        int canvasHeight = fZone.height;
        int canvasWidth = fZone.width;

        // Metrics must be set up before any of the steps below, since highlight, text and caret
        // all measure with fm and place themselves on fBaseLine.
        g.setFont(getFont());

        setupFontData(g);

        // Fill in component background

        if (!fNaked) {
            // A non-editable field is filled gray instead of its background color.
            if (editable) g.setColor(getBackground());
            else g.setColor(Color.gray);
            g.fillRect(0 , 0 , canvasWidth , canvasHeight);
        }
        
        // Drawn before the text so the translucent highlight sits under the glyphs.
        drawHighlight(g);
        
        if (fBuffer.length() == 0) {
        	drawHint(g);
        }
        else {
        	drawText(g);
        }
        
        drawCursor(g);
        
        // Draw 3D edges

        if (!fNaked) {
            // Two dark lines on the top and left edges and gray and white lines on the bottom and
            // right give a sunken bevel, drawn last so it sits over the text.
            g.setColor(Color.black);
            g.drawLine(0 , 0 , canvasWidth - 1 , 0);
            g.drawLine(0 , 0 , 0 , canvasHeight - 1);
            g.drawLine(1 , 1 , canvasWidth - 2 , 1);
            g.drawLine(1 , 1 , 1 , canvasHeight - 2);
            g.setColor(Color.gray);
            g.drawLine(canvasWidth - 2 , 0 , canvasWidth - 2 , canvasHeight - 2);
            g.drawLine(0 , canvasHeight - 2 , canvasWidth - 2 , canvasHeight - 2);
            g.setColor(Color.white);
            g.drawLine(canvasWidth - 1 , 0 , canvasWidth - 1 , canvasHeight - 1);
            g.drawLine(0 , canvasHeight - 1 , canvasWidth - 1 , canvasHeight - 1);
        }
    }

    public void drawText(GraphicContext g) {
        if (isEnabled()) g.setColor(getForeground());
        else g.setColor(Color.lightGray);

        int lineWidth = fBuffer.length();
        if (lineWidth > fMaxWidth)
            fMaxWidth = lineWidth;
        
        //Retrieve the whole text
		String text = fBuffer.toString();
		
        //Define the x offset in pixel
		int hiddenTextWidth = 0;
        // Pixel width of the characters scrolled off to the left; the text is drawn that far left
        // of the 4 pixel margin.
        if (fXOffset > 0)
            hiddenTextWidth = getStringWidth(text.substring(0 , fXOffset));
        
        // Draw the text
        int y = fBaseLine;

        // Masked text uses fXOffset times the echo character width, since every shown character
        // has that width: offset 3 with a 7 pixel '*' draws at x -17.
        if (echoChar != 0) {
            String s = "";
            for (int i = 0; i < fBuffer.length(); i++)
                s = s + echoChar;

            g.drawString(s , -(fXOffset * getCharWidth(echoChar)) + 4 , y);
        }
        else {
            g.drawString(fBuffer.toString() ,
            		-hiddenTextWidth + 4 , y);
        }
    }
    
    private void drawHint(GraphicContext g) {
    	// The tooltip text serves as a light gray hint at x 0 while the buffer is empty; nothing
    	// is drawn when it is null.
    	if ( null != fTooltipText ) {
            g.setColor(Color.lightGray);
            g.drawString(fTooltipText , 0 , fBaseLine);
    	}
    }

    /**
     * Paints the caret.
     * @param g The graphics context
     */
    public synchronized void
    drawCursor(GraphicContext g) {

        // The caret is drawn only while the field has focus.
        if (!hasFocus()) {
        	return;
        }

        int y = fBaseLine;
        int charWidth = getStringWidth("a");

        // Measures the masked string when echoing so the caret lines up with what drawText shows.
        String text = "";
        if (echoChar != 0) {
            for (int i = 0; i < fBuffer.length(); i++)
                text += echoChar;
        }
        else
            text = fBuffer.toString();
        
		// A caret scrolled off to the left is not drawn.
		if (fXCursor < fXOffset) {
			return;
		}
		
		if (fXOffset < 0) {
			return;
		}
		
		//Retrieve text width between offset and cursor position
		int cursorPixels = getStringWidth(text.substring(fXOffset , fXCursor)) + 1;
		
		// Uses the blinking alpha that paint updates each frame.
		g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER , fAlpha);

        // Insert mode draws an I-beam: a vertical line at +4 from max ascent to max descent, with
        // 4 pixel bars across the top and bottom.
        if (fInsert) {
            // Draw the cursor
            g.drawLine(cursorPixels + 2 ,
                            y - getMaxAscentInPixels() ,
                            cursorPixels + 6 ,
                            y - getMaxAscentInPixels());
            g.drawLine(cursorPixels + 4 ,
                            y - getMaxAscentInPixels() ,
                            cursorPixels + 4 ,
                            y + getMaxDescentInPixels());
            g.drawLine(cursorPixels + 2 ,
                            y + getMaxDescentInPixels() ,
                            cursorPixels + 6 ,
                            y + getMaxDescentInPixels());
        }
        else
            // Draw the cursor
            g.drawLine(cursorPixels + 4 ,
                            fBaseLine ,
                            cursorPixels + charWidth + 5 ,
                            fBaseLine);
        
        // Restores opaque drawing for the bevel that follows.
        g.resetComposite();
    }

    /**
     * Paints the highlight.
     * @param g The graphics context
     */
    public synchronized void
    drawHighlight(GraphicContext g) {
        int startX = -1;
        int endX = -1;

    	// Orders the two ends so the rectangle always runs left to right.
    	if (selectedStartX > selectedEndX) {
    		startX = selectedEndX;
    		endX = selectedStartX;
    	}
    	else {
    		startX = selectedStartX;
    		endX = selectedEndX;
    	}

    	// Nothing is drawn unless both ends are set; during a mouse press the end stays -1 until a
    	// drag.
    	if (startX < 0 || endX < 0) return;
    	
        g.setColor(Color.lightGray);
        String text = "";
        if (echoChar != 0) {
            for (int i = 0; i < fBuffer.length(); i++)
                text += echoChar;
        }
        else
            text = fBuffer.toString();
        
        int left = 0;
        // A start at or left of the scroll offset clamps the left edge to the text margin.
        if (startX > fXOffset)
        	left = getStringWidth(text.substring(fXOffset , startX));
        left += 4;
        
        int top = fBaseLine - getMaxAscentInPixels();
        int height = fLineSize;
        
		// Example: offset 0, start 2, end 5, with widths of 14 and 35 pixels for the first 2 and 5
		// characters gives left 18 and width 35 + 4 - 18 = 21.
		int width = getStringWidth(text.substring(fXOffset , endX)) + 4 - left;
       
        g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER , 0.75f);

        // Fill in selection background
		g.fillRect(left , top , width , height);
		
        g.resetComposite();
    }

    /**
     * Gets the foreground color of this TextField.
     * @return the Color object for the foreground
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * Sets the foreground color of this component.
     * @param c the new Color
     */
    public void setForeground(Color c) {
        foreground = c;
    }

    /**
     * Returns true if the foreground is explicitly set.
     * @return true if the foreground is explicitly set
     */
    public boolean isForegroundSet() {
        return (foreground != null);
    }

    /**
     * Gets the background color of this component.
     * @return the Color object
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Sets the background color of this component.
     * @param c the new Color object
     */
    public void setBackground(Color c) {
        background = c;
    }

    /**
     * Returns true if the background is explicitly set.
     * @return true if the background is explicitly set
     */
    public boolean isBackgroundSet() {
        return (background != null);
    }

    /**
     * Gets the Font of this component.
     * @return the Font object
     */
    public Font<?> getFont() {
        return font;
    }

    /**
     * Sets the Font of this component
     * @param f the new Font object
     */
    public void setFont(Font<?> f) {
        font = f;
    }

    /**
     * Returns true if the font is explicitly set.
     * @return true if the font is explicitly set
     */
    public boolean isFontSet() {
        return (font != null);
    }

    /**
     * Load font metrics from graphic context
     * @param g graphic context
     */
    private void setupFontData(GraphicContext g) {
        // Called at the start of every drawComponent; the alignment code picks the baseline
        // formula.
        fm = g.getFontMetrics();

        int leading = getLeadingInPixels();
        int ascent = getAscentInPixels();
        int descent = getDescentInPixels();
        int textHeight = getHeight();
        int zoneHeight = fZone.height;

        if (fTextStyle.getVerticalCentered() == 0) { // Top
            fBaseLine = leading + ascent + (fNaked ? 0 : 5);
        }
        else if (fTextStyle.getVerticalCentered() == 1) { // Center
            // Centers the text block: zone 30 high, text height 16, leading 0 and ascent 12 give
            // baseline 12 + 7 = 19.
            fBaseLine = leading + ascent + (zoneHeight - textHeight) / 2;
        }
        else if (fTextStyle.getVerticalCentered() == 2) { // Bottom
            // Any alignment code other than 0, 1 or 2 leaves fBaseLine at its previous value.
            fBaseLine = zoneHeight - descent - (fNaked ? 0 : 5);
        }

        fLineSize = getMaxDescentInPixels() + getMaxAscentInPixels() + 1;
    }


    /**
     * Gets the pitch between two lines.
     */
    private int getLeadingInPixels() {
        return fm.getLeading();
    }

    private int getAscentInPixels() {
        return fm.getAscent();
    }

    private int getMaxAscentInPixels() {
        return fm.getMaxAscent();
    }

    private int getDescentInPixels() {
        return fm.getDescent();
    }

    private int getMaxDescentInPixels() {
        return fm.getMaxDescent();
    }

    private int getHeight() {
        return fm.getHeight();
    }
    
    private int getCharWidth(int ch) {
        return fm.charWidth(ch);
    }
    
    private int getStringWidth(String str) {
        return fm.stringWidth(str);
    }
    
    /**
     * Unselects the text.
     */
    private void unselect()
    {
    	// Clearing the selection also drops all stored completion contexts.
    	fCompletionMap.clear();
        selectedStartX = -1;
        selectedEndX = -1;
    }

    /**
     * Copies a String into the clipboard.
     */
    public synchronized void copy()
    {
        try {
          ClipboardManager clipboard = fView.getClipboardManager();
          String selectedText = getSelectedText();
          // With masking on, the clipboard receives as many echo characters as were selected
          // instead of the real text.
          if (echoCharIsSet()) {
              StringBuilder b = new StringBuilder();
              for (int i = 0; i < selectedText.length(); i++) {
                  b.append(echoChar);
              }
              selectedText = b.toString();
          }
          clipboard.setContent(selectedText);
        } catch (Exception e) {
          // ignored
        }
    }

    /**
     * Cuts text from the TextField copying it into the clipboard.
     */
    public synchronized void cut()
    {
        try {
        	// Returns quietly when the field is disabled or read-only, so nothing is copied
        	// either.
        	if (!isEnabled() || !editable) {
        		return;
        	}
            ClipboardManager clipboard = fView.getClipboardManager();
            String selectedText = getSelectedText();
            if (echoCharIsSet()) {
              StringBuilder b = new StringBuilder();
              for (int i = 0; i < selectedText.length(); i++) {
                  b.append(echoChar);
              }
              selectedText = b.toString();
            }
            // The selection is deleted before the clipboard is set, and any exception ends the cut
            // silently.
            deleteSelectedText();
            clipboard.setContent(selectedText);
          } catch (Exception e) {}
    }

    private synchronized void deleteChar()
    {
    	fCompletionMap.clear();
        // With a full selection this acts as a selection delete, which fires its own text event.
        if (selectedStartX > -1 && selectedEndX > -1)
        {
            deleteSelectedText();
            return;
        }

        // Removes the character after the caret (forward delete); at the end of the text nothing
        // is removed but listeners are still notified.
        if (fXCursor != fBuffer.length())
        {
            StringBuffer beginning = new StringBuffer(fBuffer.toString().substring(0, fXCursor));
            StringBuffer ending = new StringBuffer(fBuffer.toString().substring(fXCursor+1));
            fBuffer = beginning.append(ending.toString());
        }
        fireText();
    }

    /**
     * Pastes the contents of the clipboard into the TextField.
     */
    public void paste()
    {
    	if (!isEnabled()) {
    		return;
    	}
    	
        if (!editable) return;

        // Clearing the selection first makes the pasted text replace it.
        deleteSelectedText();
        ClipboardManager clipboard = fView.getClipboardManager();
        String clipData = clipboard.getContent();

        try{
          // insertString skips newline characters; an exception here is printed, not rethrown.
          insertString(clipData);
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        }
    }

    /**
     * Deletes selected text.
     */
    public synchronized void deleteSelectedText()
    {
    	fCompletionMap.clear();
        // With no selection it returns without firing a text event. The caret moves to the lower
        // end. When that end lay left of the scroll offset, the text scrolls back to show the
        // most of it before the caret.
        if (selectedStartX != -1 && selectedEndX != -1)
        {
            int startX = -1;
            int endX = -1;

            if (selectedStartX < selectedEndX)
            {
                startX = selectedStartX;
                endX = selectedEndX;
            }
            else
            {
                endX = selectedStartX;
                startX = selectedEndX;
            }

            String temp = fBuffer.toString();
            String beginning = temp.substring(0,startX);
            String ending = temp.substring(endX);
            fBuffer = new StringBuffer(beginning+ending);
            fXCursor = startX;
            // Example: zone 200 wide with an 8 pixel "a" gives 25 columns, so a caret at 10 resets
            // the offset to max(0, 10 - 25) = 0.
            if (fXCursor < fXOffset) resetXOffset(fXCursor - fZone.width / getCharWidth('a'));
            this.unselect();
        }
        else
            return;
        fireText();
    }

    private synchronized void
    previousWord() {
    	fCompletionMap.clear();
        if (fXCursor == 0)
            return;
        // From the end or a space, it skips back over spaces, then over the word, and the final
        // increment leaves the caret on the word's first character: "foo bar" at 7 ends at 4.
        if ((fXCursor == fBuffer.length()) || (fBuffer.charAt(fXCursor) == ' ')) {
            // At the end of the text or on a space

            fXCursor = findPreviousNotChar(' ', fXCursor, fBuffer);
            if (fXCursor == 0) {
                resetXOffset(0);
                return;
            }

            fXCursor = findPreviousChar(' ', fXCursor, fBuffer);
            if (fXCursor == 0) {
                resetXOffset(0);
                return;
            }
            fXCursor++;
        }
        else {
            // Inside a word it first skips to the space before it, then back over spaces and the
            // previous word: "foo bar" at 5 goes 3, 2, then 0, so the caret lands at the start of
            // "foo".
            fXCursor = findPreviousChar(' ', fXCursor, fBuffer);
            if (fXCursor == 0) {
                resetXOffset(0);
                return;
            }

            fXCursor = findPreviousNotChar(' ', fXCursor, fBuffer);
            if (fXCursor == 0) {
                resetXOffset(0);
                return;
            }
            
            fXCursor = findPreviousChar(' ', fXCursor, fBuffer);
            if (fXCursor == 0) {
                resetXOffset(0);
                return;
            }
            fXCursor++;
        }

        // Scrolls only when the caret passes the left edge; moving left never needs to scroll
        // right.
        if (fXCursor < fXOffset) {
            resetXOffset(fXCursor);
        }
    }

    /**
     * Removes the specified action listener.
     * @param l the action listener to remove
     */
    public synchronized void removeActionListener(ActionListener l)
    {
        pushListeners.removeElement(l);
    }

    public synchronized void removeTextListener(TextListener l)
    {
        pushTextListeners.removeElement(l);
    }

    /**
     * Adds the specified action listener to this object to the end of
     * its list of listeners.
     * @param l the action listener to add
     */
    public synchronized void addActionListener(ActionListener l)
    {
        pushListeners.addElement(l);
    }

    public synchronized void addTextListener(TextListener l)
    {
        pushTextListeners.addElement(l);
    }

    public synchronized void addCompletionListener(CompletionListener l)
    {
        pushCompletionListeners.addElement(l);
    }

    public synchronized void removeCompletionListener(CompletionListener l)
    {
    	// Dropping the listener also drops its stored completion context.
    	fCompletionMap.remove(l);
        pushCompletionListeners.removeElement(l);
    }

    private void resetXOffset(int newXOffset)
    {
        // Clamps negative offsets to 0; there is no upper clamp here, as callers keep the offset
        // at or below the caret.
        if (newXOffset < 0) newXOffset = 0;

        fXOffset = newXOffset;
    }

    private synchronized void
    right() {
    	fCompletionMap.clear();
        if (fXCursor >= fBuffer.length()) {
            return;
        }

        fXCursor++;

        // Visible columns are estimated from the width of "a": a 160 pixel zone with an 8 pixel
        // "a" gives 20, so a caret at 21 with offset 0 scrolls the offset to 1.
        int screenColumns = fZone.width / getCharWidth('a');
        if (fXCursor - fXOffset > screenColumns) {
            resetXOffset(fXCursor - screenColumns);
        }
    }

    /**
     * Selects the text.
     */
    public synchronized void selectAll()
    {
    	fCompletionMap.clear();
        // The caret is not moved; only the selection pair changes.
        selectedStartX = 0;
        selectedEndX = fBuffer.length();
    }

   public void setColumns(int newColumns)
    {
        columns = newColumns;
    }

    public void setEchoChar(char newEchoChar)
    {
        echoChar = newEchoChar;
    }

   public void setEditable(boolean newEditable)
    {
        editable = newEditable;
    }

    public void setInsert(boolean newInsert)
    {
        fInsert = newInsert;
    }

    public synchronized void setText(String newText)
    {
    	fCompletionMap.clear();
        // Resets caret, scroll and selection to the start; text listeners are not notified.
        fBuffer = new StringBuffer(newText);
        fXCursor = 0;
        fMaxWidth = 0;
        fXOffset = 0;
        selectedStartX = -1;
        selectedEndX = -1;
    }

    protected class
    MouseTextFieldAction
      implements View.MouseAction
    {
        public boolean begin(MouseEvent e , Point p) {
            if (!isEnabled())
                return false;

            // Focus is taken on any press while enabled, before the caret is placed.
            fView.setFocus(TextFieldControl.this);

            int x = e.getX() - fZone.x;

            String text = "";
            if (echoChar != 0) {
                for (int i = 0; i < fBuffer.length(); i++)
                    text += echoChar;
            }
            else
                text = fBuffer.toString();

            // Puts the caret at the last index whose width from the offset is less than the click
            // x. A click left of all text lands at the scroll offset.
            fXCursor = text.length();
            while (fXCursor > fXOffset) {
                int possibleCursorPos =
                    getStringWidth(text.substring(fXOffset , fXCursor));
                if (possibleCursorPos < x)
                    break;
                fXCursor--;
            }
            if (fXCursor < fXOffset)
                resetXOffset(fXCursor);

            // The press sets the anchor at the caret; the end stays -1 so no highlight shows until
            // a drag.
            selectedStartX = fXCursor;
            selectedEndX = -1;

            return true;
        }

        public boolean drag(MouseEvent e , Point first , Point old , Point cur) {
            if (!isEnabled())
            	return false;

            int x = e.getX() - fZone.x;

            // A drag past either edge scrolls by one character per drag event through right() or
            // left().
            if (x > fZone.width)
                right();
            if (x < 0)
                left();

            String text = "";
            if (echoChar != 0) {
                for (int i = 0; i < fBuffer.length(); i++)
                    text += echoChar;
            }
            else
                text = fBuffer.toString();

            fXCursor = text.length();
            // Same hit test as begin, but when x is at or left of the left edge the loop steps one
            // index below the offset, and the offset follows that index.
            while (fXCursor >= 0) {
                if (fXCursor < fXOffset)
                    break;

                int possibleCursorPos =
                    getStringWidth(text.substring(fXOffset , fXCursor));
                if (possibleCursorPos < x)
                    break;
                fXCursor--;
            }

            // Keeps the caret from going negative when dragging at the very start of the text.
            if (fXCursor < 0) fXCursor = 0;
            if (fXCursor < fXOffset) resetXOffset(fXCursor);

            selectedEndX = fXCursor;
            return true;
        }

        /**
         * A press and release with no movement leaves both ends equal, which clears the selection.
         */
        public boolean end(MouseEvent e , Point p) {
            // Remove selection if start and end are the same
            if (selectedEndX == selectedStartX)
                selectedEndX = selectedStartX = -1;

            return true;
        }

        public void done(MouseEvent e)
        {
        }

        public void display(GraphicDevice g , MouseEvent e , Point first , Point old ,
                            Point cur , int display) {
            // Only display mode 1 repaints; other modes draw nothing.
            if (display == 1) {
                paint(g.getGraphics());
            }
        }
    }
    
    @Override
    public boolean mousePressed(MouseEvent e) {
    	// Each press registers a new action object, so no drag state carries over between presses.
    	return fView.registerMouseAction(new MouseTextFieldAction() , e);
    }

    public void keyPressed(KeyEvent keyEvent) {
    	
    	// Keys are ignored unless the field is enabled and focused.
    	if (!isEnabled() || !hasFocus()) {
    		return;
    	}
    	
        int newKeyCode = keyEvent.getKeyCode();
        //Copy 
        if (newKeyCode == java.awt.event.KeyEvent.VK_C && (keyEvent.isControlDown() || keyEvent.isMetaDown())){
            copy();
        }
        //Paste 
        else if (newKeyCode == java.awt.event.KeyEvent.VK_V && (keyEvent.isControlDown() || keyEvent.isMetaDown())){
            paste();
        } 
        //Cut 
        else if (newKeyCode == java.awt.event.KeyEvent.VK_X && (keyEvent.isControlDown() || keyEvent.isMetaDown())){
            cut();
        }
        
        // Ctrl-Space is consumed and returns before the switch so it is not handled as another
        // key.
        if (newKeyCode == java.awt.event.KeyEvent.VK_SPACE && keyEvent.isControlDown()) {
        	//Ctrl-Space: Request completion
        	fireCompletion();
        	keyEvent.consume();
        	return;
        }

        switch (newKeyCode) {
	        // Enter is only consumed on press; the action fires on key release.
	        case java.awt.event.KeyEvent.VK_ENTER:
	        	keyEvent.consume();
	        	break;
	        
	        // Moving left and then deleting forward removes the character before the old caret; on
	        // a read-only field the caret still moves left.
	        case java.awt.event.KeyEvent.VK_BACK_SPACE:
	            if (fXCursor > 0) {
	                left();
	                if (editable) deleteChar();
	            }
	            break;
	
	        case java.awt.event.KeyEvent.VK_LEFT:
	            if (keyEvent.isControlDown()) {
	                previousWord();
	            }
	            else if (keyEvent.isShiftDown()) {
	                // The first shifted move anchors the selection at the caret; later ones only
	                // move the end.
	                if (selectedStartX == -1) selectedStartX = fXCursor;
	
	                left();
	
	                selectedEndX = fXCursor;
	            }
	            else {
	                unselect();
	                left();
	            }
	            break;
	
	        case java.awt.event.KeyEvent.VK_RIGHT:
	            if (keyEvent.isControlDown()) {
	                nextWord();
	            }
	            else if (keyEvent.isShiftDown()) {
	                if (selectedStartX == -1) selectedStartX = fXCursor;
	
	                right();
	
	                selectedEndX = fXCursor;
	            }
	            else {
	            	unselect();
	            	right();
	            }
            break;
	        case java.awt.event.KeyEvent.VK_INSERT:
	            // Ctrl-Insert copies, Shift-Insert pastes, and a plain Insert toggles between
	            // insert and overwrite.
	            if (keyEvent.isControlDown())
	                copy();
	            else if (keyEvent.isShiftDown()) {
	            	
	                if (editable) paste();
	            }
	            else{
	            	
		        	if (editable) setInsert(!fInsert);
	            }
	            break;
	        case java.awt.event.KeyEvent.VK_DELETE:
	        	// Ctrl-Delete cuts the selection; a plain Delete removes the selection or the
	        	// character after the caret.
	        	if (keyEvent.isControlDown() && editable) {
	        		cut();
	        	}
	        	else {
	        		if (editable) deleteChar();
	        	}
	        	break;
            //Begin Line
	        case java.awt.event.KeyEvent.VK_HOME:
	            if (keyEvent.isShiftDown()) {
	                if (selectedStartX == -1) selectedStartX = fXCursor;
	                home();
	                selectedEndX = fXCursor;
	            }
	            else{
	            	home();
	            	unselect();
	            }
	            
	            break;
                //End Line
	        case java.awt.event.KeyEvent.VK_END:
	            if (keyEvent.isShiftDown()){
	                if (selectedStartX == -1) selectedStartX = fXCursor;
	                end();
	                selectedEndX = fXCursor;
	            }
	            else{
	            	end();
	            	unselect();
	            }
	            break;
        }
    }

    public void keyTyped(KeyEvent keyEvent) {
    	if (!isEnabled() || !hasFocus()) {
    		return;
    	}
    	
        char newChar = keyEvent.getKeyChar();
        int newKeyCode = keyEvent.getKeyCode();

		// Drops undefined characters, modified keys, control characters below 32 and DEL (0x7f),
		// and all typing on a read-only field.
		if ((newChar == java.awt.event.KeyEvent.CHAR_UNDEFINED)
				|| (keyEvent.isMetaDown())
				|| (keyEvent.isAltDown()) 
				|| (keyEvent.isControlDown())
				|| (newChar < 32)
				|| (newChar == 0x7f)
				|| !editable){
			return;
		}

		// A typed character replaces any selection.
		deleteSelectedText();
		insertChar(newChar);
    }

    public void keyReleased(KeyEvent keyEvent) {
    	if (!isEnabled() || !hasFocus()) {
    		return;
    	}
    	
        char newChar = keyEvent.getKeyChar();
        int newKeyCode = keyEvent.getKeyCode();

        switch (newKeyCode) {
	        // Enter fires the action on release, matching the press handler that only consumes it.
	        case java.awt.event.KeyEvent.VK_ENTER:
		        fireAction();
		        keyEvent.consume();
		        break;
        }
    }

    private synchronized void
    nextWord() {
    	fCompletionMap.clear();
        // Returns when the caret is on the last character or beyond, and both loops stop at length
        // - 1, so Ctrl-Right never moves the caret past the last character.
        if (fXCursor >= fBuffer.length() - 1)
            return;

        if (fBuffer.charAt(fXCursor) == ' ') { // After a space
            int i;
            for (i = fXCursor;
                 (i < fBuffer.length() - 1) && (fBuffer.charAt(i) == ' ');
                 i++);
            fXCursor = i;
        }
        else { // At the end of a word
            // Skip it
            int i;
            // Example: "foo bar" at 0 skips "foo" to 3, then the space to 4, the start of "bar".
            for (i = fXCursor;
                 (i < fBuffer.length() - 1) && (fBuffer.charAt(i) != ' ');
                 i++);
            fXCursor = i;

            // Now skip all spaces

            for (i = fXCursor;
                 (i < fBuffer.length() - 1) && (fBuffer.charAt(i) == ' ');
                 i++);
            fXCursor = i;
        }

        int screenColumns = fZone.width / getCharWidth('a');
        if (fXCursor - fXOffset > screenColumns) {
            resetXOffset(fXCursor - screenColumns);
        }
    }

    private synchronized void
    insertChar(char c) {
    	fCompletionMap.clear();
        // In overwrite mode a character replaces the one at the caret; at the end of the text it
        // is appended.
        if (fInsert) fBuffer.insert(fXCursor , c);
        else {
            if (fXCursor < fBuffer.length()) fBuffer.setCharAt(fXCursor , c);
            else fBuffer.insert(fXCursor , c);
        }

        fXCursor++;

        // Scrolls right when the caret moves past the estimated visible column count, keeping it
        // at the right edge.
        int screenColumns = fZone.width / getCharWidth('a');
        if (fXCursor - fXOffset > screenColumns) {
            resetXOffset(fXCursor - screenColumns);
        }

        fireText();
    }

    private synchronized void
    insertString(String s) {
    	fCompletionMap.clear();
        for (int i = 0; i < s.length(); i++) {
            // Newlines are dropped so pasted text stays on one line; other characters follow the
            // insert or overwrite mode one by one.
            if (s.charAt(i) == '\n') continue;

            if (fInsert) fBuffer.insert(fXCursor , s.charAt(i));
            else {
                if (fXCursor < fBuffer.length()) fBuffer.setCharAt(fXCursor , s.charAt(i));
                else fBuffer.insert(fXCursor , s.charAt(i));
            }

            fXCursor++;
        }

        // Scroll and notification happen once after the whole string, not per character.
        int screenColumns = fZone.width / getCharWidth('a');
        if (fXCursor - fXOffset > screenColumns) {
            resetXOffset(fXCursor - screenColumns);
        }

        fireText();
    }

    /**
     * Is TextField editable ?
     * @return true if TextField is editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Determines whether this component can be traversed using
     * Tab or Shift-Tab keyboard focus traversal.
     * @return <code>true</code> if this component is focus traversal;
     *   <code>false</code> otherwise.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    public boolean isInsert()
    {
        return fInsert;
    }

    private void
    left() {
    	fCompletionMap.clear();
        // At position 0 nothing moves, but completion contexts are still cleared.
        if (fXCursor == 0) return;

        fXCursor--;

        if (fXCursor < fXOffset) {
            resetXOffset(fXCursor);
        }
    }
 
    /**
     * Get the current selection.
     * @return The selected text
     */
    public synchronized String getSelectedText()
    {
        int startX = -1;
        int endX = -1;

        // Returns an empty string unless both ends are set; the pair is ordered before slicing.
        if (selectedEndX == -1 || selectedStartX == -1) return "";

        if (selectedStartX < selectedEndX) {
            startX = selectedStartX;
            endX = selectedEndX;
        }
        else {
            startX = selectedEndX;
            endX = selectedStartX;
        }

        // Returns the real text even when masking is on; copy and cut replace it with echo
        // characters themselves.
        return fBuffer.toString().substring(startX, endX);
    }

    /**
     * Gets the text, even when the field is disabled.
     * @return the text
     */
    public synchronized String getText()
    {
        return fBuffer.toString();
    }
    
    public synchronized String getTrimText()
    {
        return fBuffer.toString().trim();
    }

    private void home() {
        // Scroll resets to 0 because the caret is now the first character.
        fXCursor = 0;
        resetXOffset(0);
    }

    public boolean echoCharIsSet()
    {
        return echoChar != 0;
    }

    /**
     * Move the caret to the end of the text.
     */
    public synchronized void end()
    {
    	fCompletionMap.clear();
        fXCursor = fBuffer.length();
        int screenColumns = fZone.width / getCharWidth('a');
        if (fXCursor - fXOffset > screenColumns) {
            resetXOffset(fXCursor - screenColumns);
        }
    }

    private int findPreviousChar(char c , int currentPos , StringBuffer buffer) {
        int i;
        // Scans down from currentPos inclusive and stops at 0 without testing index 0, so 0 means
        // either a match there or none found.
        for (i = currentPos; (i > 0) && (buffer.charAt(i) != c); i--);

        return i;
    }

    private int findPreviousNotChar(char c , int currentPos ,
                                    StringBuffer buffer) {
        int i = currentPos;
        // Clamps a start at or past the end to the last character so charAt stays in range.
        if (i >= buffer.length()) i = buffer.length() - 1;

        for (; (i > 0) && (buffer.charAt(i) == c); i--);

        return i;
    }

    public void fireAction()
    {
        Vector<ActionListener> targets;
        targets = getActionListener();
        // The event carries id 0 and an empty command string.
        ActionEvent actionEvt = new ActionEvent(this , 0 , "");
        for (int i = 0; i < targets.size(); i++) {
            ActionListener target = targets.elementAt(i);
            target.actionPerformed(actionEvt);
        }
   }

   public void fireText()
   {
        Vector<TextListener> targets;

        targets = getTextListener();

        // The event does not describe the change; listeners read the text back with getText.
        TextEvent textEvt = new TextEvent(this , 0);

        for (int i = 0;
             i < targets.size(); i++)
        {
            TextListener target = targets.elementAt(i);
            target.textValueChanged(textEvt);
        }
   }

   public void fireCompletion()
   {
	   Vector<CompletionListener> targets = getCompletionListener();
	   for (int i = 0; i < targets.size(); i++)
	   {
		   CompletionListener target = targets.elementAt(i);
		   // Each listener sees the text up to the caret as it stands after earlier listeners'
		   // replacements, along with its own stored context.
		   CharSequence subSequence = fBuffer.subSequence(0, fXCursor);
		   Completion completion = target.complete(new CompletionEvent(subSequence,
				   fCompletionMap.get(target)));
		   if (null != completion) {
			   fBuffer.replace(completion.getStart(), completion.getEnd(), completion.getCompleted());
			   // The caret shifts by the length change: "he" with start 0, end 2 and completion
			   // "hello" moves the caret from 2 to 2 + 5 - 2 = 5.
			   fXCursor += completion.getCompleted().length() - (completion.getEnd() - completion.getStart()); 
	  	        int screenColumns = fZone.width / getCharWidth('a');
	  	        if (fXCursor - fXOffset > screenColumns) {
	  	            resetXOffset(fXCursor - screenColumns);
	  	        }
	  	        // A context is stored only when given; it survives until the next edit or caret
	  	        // move clears the map.
	  	        if (null != completion.getContext()) {
	  	        	fCompletionMap.put(target, completion.getContext());
	  	        }
	  	   }
	   }
   }
   private synchronized Vector<CompletionListener> getCompletionListener(){
   	   // Returns a copy taken under the lock so firing can iterate without holding it.
   	   return (Vector<CompletionListener>)pushCompletionListeners.clone();

   }
   private synchronized Vector<TextListener> getTextListener()
   {
   	   return (Vector<TextListener>)pushTextListeners.clone();
   }

   private synchronized Vector<ActionListener> getActionListener()
   {
   	   return (Vector<ActionListener>)pushListeners.clone();
   }

    /**
     * Gets the current caret position.
     * @return the position
     */
    public int getCaretPosition() {
        return fXCursor;
    }

    public int getColumns()
    {
        return this.columns;
    }

    /**
     * Gets the echo character.
     * @return the echo character
     */
    public char getEchoChar() {
        return echoChar;
    }
    
    @Override
    public boolean isFocusable() { return true; }
    
    @Override
    public void focusGained(Control oldc) {
    	super.focusGained(oldc);
    	//Show virtual keyboard
        VirtualKeyboardManager vKeyboardManager = VirtualKeyboardManager.getInstance();
        // The keyboard manager instance may be null, in which case focus changes show or hide
        // nothing.
        if (null != vKeyboardManager) {
        	vKeyboardManager.showVirtualKeyboard(this);
        }
    }
    @Override
    public void focusLost(Control newc) {
    	super.focusLost(newc);
    	//Hide virtual keyboard
    	VirtualKeyboardManager vKeyboardManager  = VirtualKeyboardManager.getInstance();
    	if (null != vKeyboardManager) {
     		vKeyboardManager.hideVirtualKeyboard();
    	}
    }
}
