/*
 * Draws a ChatControl's messages inside the control's bounds, newest first. install reads the
 * colors, fonts and flow direction from properties. paint wraps each message to the zone width,
 * caching the wrapped lines by text, and stacks the lines either downward from the top or upward
 * from the bottom.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.util.Map;

public class ChatControlUI implements ControlUI {

	private GraphicContext 	fChatGraphics;
	private Color 			fLastColor;
	private Color 			fColor;
	private Font 			fBoldFont;
	private Font			fFont;
	private boolean			fFlowTopDown;
	private Map<String, DOWList> cache;
	
	@Override
	public void install(View v, UIProperties ui, Control c) {
		String name = c.getName();
		fColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color", name, "chat"));
		if (fColor == null) fColor = Color.white;
	
		fLastColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("lastcolor", name, "chat"));
		if (fLastColor == null) fLastColor = Color.red;
	
		String fontInProperties = ui.getPropertyOrDefault("font", name, "chat");
		// With a font property, both fonts come from it and the bold one is derived. Without it,
		// the view's medium and small bold fonts are used.
		fFont = fontInProperties != null ? GraphicUtilities.getFont(v, fontInProperties) : v.getMediumFont();
		fBoldFont = fontInProperties != null ? fFont.deriveFont(Font.BOLD) : v.getSmallBoldFont();
		fFlowTopDown = ui.getBoolean("top_down", name, "chat", false);
		cache = Maps.newHashMap();
	}

	@Override
	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public void uninstall(Control c) {
		if (fChatGraphics != null) {
			fChatGraphics.dispose();
			fChatGraphics = null;
		}		
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		if (!c.getView().isRunning()) {
			return;
		}
		
		ChatControl chat = (ChatControl)c;

		Rectangle zone = c.getBounds();
		GraphicContext chatGraphics = g.create(zone.x, zone.y, zone.width, zone.height);

		chatGraphics.setFont(fFont);
		// The first message iterated is the newest. After it, the end of the loop body switches
		// the color to fColor.
		chatGraphics.setColor(fLastColor);
		FontMetrics fm = chatGraphics.getFontMetrics();
		int line = getFirstLineY(zone, fm);
		int inc = getLineIncrementY(fm);

		int currentTextLine = 0;
		ChatContent content = chat.getContent();
		// Wrapped lines are counted across all messages. Lines before chat.getCurrentLine() are
		// skipped without moving y, so raising that value hides that many of the newest wrapped
		// lines.
		for (String str : content) {
			DOWList lines = getWrappedString(str, fm, zone);
			DOWIterator e = lines.iterator();
			while (e.hasNext()) {
				String s = (String) e.next();
				if (currentTextLine >= chat.getCurrentLine()) {
					GraphicUtilities.displayString(chatGraphics, s, 1, line, fBoldFont, fFont);
					line += inc;
				}
				currentTextLine++;
			}
			chatGraphics.setColor(fColor);
		}
		chatGraphics.dispose();
	}

	protected DOWList getWrappedString(String str, FontMetrics fm, Rectangle zone) {
		// Keyed on the message text only, so identical messages share one wrapped list.
		if (cache.containsKey(str)) {
			return cache.get(str);
		}
		DOWList lines = GraphicUtilities.wordwrap(str, zone.width, fm);
		cache.put(str, lines);
		return lines;
	}
	
	private int getLineIncrementY(FontMetrics fm) {
		// Example: max ascent 10 and max descent 3 give 14. Bottom-up flow makes it -14, so each
		// line is drawn above the previous one.
		int linefeed = fm.getMaxDescent() + fm.getMaxAscent() + 1;
		return fFlowTopDown ? linefeed : -linefeed;
	}

	private int getFirstLineY(Rectangle zone, FontMetrics fm) {
		// Top-down flow puts the first baseline at ascent + 1, which is 11 for ascent 10.
		// Bottom-up flow puts it descent + 1 above the bottom, which is 96 in a 100-high zone with
		// descent 3.
		return fFlowTopDown ? fm.getMaxAscent() + 1: zone.height - fm.getMaxDescent() - 1;
	}

	public boolean shouldBringUp() {
		return false;
	}

}
