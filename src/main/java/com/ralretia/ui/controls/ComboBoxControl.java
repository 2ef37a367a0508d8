/*
 * A drop-down selector whose items are Popup.Label entries in fList. fSelected holds the chosen
 * index, or -1 when the list is empty. paint draws either one track image or a left, tiled-center
 * and right track, then the arrow and the selected label. A press opens a Popup, or, for more than
 * 15 items, adds a ListControl and a scrollbar in the popup layer. Choosing from that list selects
 * the item, closes both controls and reports fAction.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ItemEvent;
import com.ralretia.gamelib.event.ItemListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class ComboBoxControl extends Control implements Popup.PopupContent, PopupController {

	enum TrackPart { LEFT, CENTER, RIGHT };
	
	protected Pixmap			fArrowOn;
	protected Pixmap			fArrowOff;
	protected Pixmap			fTrack;
	protected Rectangle	fArrowRect;
	protected Rectangle	fText;
	protected Vector			fList;
	protected boolean			fArrowStatus;
	protected int				fSelected;
	protected Popup			fPopup;
	protected boolean fBelow;
	
	/**
	 * Indexed by TrackPart ordinal. These pieces are used only when no single "track" image is
	 * configured.
	 */
	private final Pixmap[] fTrackParts = new Pixmap[TrackPart.values().length];

	public ComboBoxControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fList = new Vector();
		fSelected = -1;
		fBelow = true;
		for (TrackPart c : TrackPart.values()) {
			fTrackParts[c.ordinal()] = father.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(), name, "combobox"));
		}
		fTrack = father.loadImage(ui.getPropertyOrDefault("track", name, "combobox"));
		fArrowOn = father.loadImage(ui.getPropertyOrDefault("arrowon", name, "combobox"));
		fArrowOff = father.loadImage(ui.getPropertyOrDefault("arrowoff", name, "combobox"));
		// A value of "false" shows the popup at the control's top edge instead of its bottom edge.
		// Any other value keeps it below.
		if (ui.getProperty(name + ".below") != null)
			fBelow = !ui.getProperty(name + ".below").equals("false");
		fArrowRect = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("arrow.r", name, "combobox"));
		fText = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("text.r", name, "combobox"));
		// Default items come from keys name.default.0, .1 and so on, up to the first missing
		// index. Each key is looked up in the text properties and skipped when it has no text.
		for (int i = 0; ui.getProperty(name + ".default." + i) != null; i++) {
			if (text.getString(ui.getProperty(name + ".default." + i)) != null) add(text.getString(ui.getProperty(name + ".default." + i)));
		}
		if (ui.getProperty(name + ".selected") != null) fSelected = Integer.parseInt(ui.getProperty(name + ".selected"));
		// -1 when the list is empty. Otherwise the value is capped at the last index, so 7 with 3
		// items becomes 2.
		fSelected = fList.size() == 0 ? -1 : Math.min(fSelected, fList.size() - 1);
	}

	public String getType() {
		return "ComboBoxControl";
	}

	public void paint(GraphicContext g) {
		if (fVisible) {
			if (fTrack != null) {
				g.drawImage(fTrack, fZone.x, fZone.y);
			}
			else {
				// Example: zone width 120, arrow 16 and left and right caps of 4 each give 96. The
				// center is tiled from x+4, and the right cap is drawn at x+100.
				int trackW = fZone.width - fArrowOn.getWidth() -fTrackParts[TrackPart.LEFT.ordinal()].getWidth() - fTrackParts[TrackPart.RIGHT.ordinal()].getWidth();
				// tiled track
				g.drawImage(fTrackParts[TrackPart.LEFT.ordinal()], fZone.x, fZone.y);
				g.drawTiledImage(fTrackParts[TrackPart.CENTER.ordinal()], fZone.x+ fTrackParts[TrackPart.LEFT.ordinal()].getWidth(), fZone.y, trackW, fTrackParts[TrackPart.CENTER.ordinal()].getHeight());
				g.drawImage(fTrackParts[TrackPart.RIGHT.ordinal()], fZone.x + trackW + fTrackParts[TrackPart.LEFT.ordinal()].getWidth(), fZone.y);
			}
			Pixmap arrow = fArrowStatus ? fArrowOn : fArrowOff;
			g.drawImage(arrow, fZone.x + fZone.width - arrow.getWidth(), fZone.y);
			// Text is drawn in a sub-context offset by fText and as wide as the zone minus the
			// arrow. An out-of-range fSelected shows an empty string.
			GraphicContext gg = g.create(fZone.x + fText.x, fZone.y + fText.y, fZone.width - arrow.getWidth(), fText.height);
			String text = "";
			if (fSelected > -1 && fSelected < fList.size()) {
				text = ((Popup.Label)fList.elementAt(fSelected)).getItem();
			}
			FontMetrics fm = gg.getFontMetrics();
			gg.setColor(Color.black);
			gg.drawString(text, 4, fm.getMaxAscent());
			gg.dispose();
		}
	}
	
	private ListControl fListControl;
	private ScrollbarControl fScrollControl;
	private boolean fOpen;
	
	public boolean mousePressed(MouseEvent e) {
		// Large lists get a scrollable ListControl instead of a Popup. A second press while it is
		// open closes it.
		if (fList.size() > 15) {
			if (fOpen) {
				close();
				return true;
			}
			else {
				fOpen = true;

				UIProperties ui = new UIProperties();
				try {
					// If loading fails, the list and scrollbar get only the keys put below.
					ui.load(getClass().getResourceAsStream("/defaults.properties"), "UTF-8");
				}
				catch (IOException ex) {
				}

				ui.put(getName() + ".combo.listscroll.orientation", "vertical");
				ui.put(getName() + ".combo.listscroll.minsize.r", "16,234");
				ui.put(getName() + ".combo.list.nbcolumns", "1");
				ui.put(getName() + ".combo.list.scrollbar", getName() + ".combo.listscroll");
				ui.put(getName() + ".combo.list.border", "true");
				ui.put(getName() + ".combo.list.colwidthp.0", "1");
				ui.put(getName() + ".combo.list.orientation.0", "LEFT");
				ui.put(getName() + ".combo.list.left.constrain", "left" + ", " + 0 + ", " + getName());
				ui.put(getName() + ".combo.list.right.constrain", "right" + ", " + 0 + ", " + getName());
				ui.put(getName() + ".combo.list.top.constrain", "bottom" + ", " + 0 + ", " + getName());
				ui.put(getName() + ".combo.list.minsize.r", "100,150");
				ui.put(getName() + ".combo.list.foreground", "255,255,255");
				ui.put(getName() + ".combo.list.background", "64,64,64");

				UIProperties text = new UIProperties();
				fScrollControl = new ScrollbarControl(getView(), getName() + ".combo.listscroll", ui, text);
				fScrollControl.setLayer(View.LAYER_POPUP);
				// Both controls sit directly below the combo and are 150 high. The 16-pixel
				// scrollbar is at the right edge and the list fills the rest.
				fScrollControl.setBounds(fZone.x + fZone.width - 16, fZone.y + fZone.height, 16, 150);
				fListControl = new ListControl(getView(), getName() + ".combo.list", ui, text);
				fListControl.setBounds(fZone.x, fZone.y + fZone.height, fZone.width - 16, 150);

				Object o;
				for (Iterator i = fList.iterator(); i.hasNext();) {
					o = i.next();
					if (o instanceof Popup.Label)
						fListControl.addRow(new String[] { ((Popup.Label) o).getItem() });
				}
				fListControl.select(fSelected);
				fListControl.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						// Acts on SELECTED only: it selects, closes, then fires the action
						// with a null event.
						if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
							setSelected((Integer) e.getItem());
							close();
							fView.actionPerformed(ComboBoxControl.this, fAction, null);
						}
					}
				});

				fListControl.setLayer(View.LAYER_POPUP);
				fListControl.setVisible(true);
				fView.addControl(fListControl);
				fView.addControl(fScrollControl);
				fView.setPopupController(this);
				return true;
			}

		}
		// With 15 items or fewer, a new Popup is shown for each press, carrying fAction and this
		// control as controller. The same press event is then passed on to it.
		fPopup = fView.createPopup();
		fPopup.setAction(fAction);
		fPopup.setController(this, null);
		if (fBelow) fView.showPopup(fPopup, fZone.x, fZone.y + fZone.height, fZone.width, 0);
		else fView.showPopup(fPopup, fZone.x, fZone.y, fZone.width, 1);
		fArrowStatus = true;
		return fPopup.mousePressed(e);
	}

	@Override
	public void close() {
		if(fListControl!=null) {
			fView.removeControl(fListControl);
			fListControl = null;
		}
		if(fScrollControl!=null) {
			fView.removeControl(fScrollControl);
			fScrollControl = null;
		}
		// Each part is null-checked, so with nothing open this only clears the popup controller
		// and fOpen.
		fView.setPopupController(null);
		fOpen=false;
	}

	public void add(String item) {
		// The first item added to an empty combo becomes selected.
		fList.addElement(new Popup.Label(item));
		if (fSelected < 0) fSelected = 0;
	}

	public void add(Popup.Label item) {
		fList.addElement(item);
		if (fSelected < 0) fSelected = 0;
	}

	public void remove(String item) {
		// fList holds Popup.Labels, so the first label showing this text is removed.
		for (int i = 0; i < fList.size(); i++) {
			if (((Popup.Label) fList.elementAt(i)).getItem().equals(item)) {
				fList.removeElementAt(i);
				break;
			}
		}
		// Example: with 3 items and fSelected 2, removing a matching item leaves 2 items, so the
		// selection falls back to 0.
		if (fSelected < 0) fSelected = 0;
		if (fSelected >= fList.size()) fSelected = 0;
	}

	public void remove(int item) {
		// Throws ArrayIndexOutOfBoundsException for an index outside the list. Otherwise the
		// selection is reset as in remove(String).
		fList.removeElementAt(item);
		if (fSelected < 0) fSelected = 0;
		if (fSelected >= fList.size()) fSelected = 0;
	}

	public void removeAll() {
		fList.removeAllElements();
		fSelected = -1;
	}

	public int getSelected() {
		return fSelected;
	}

	public int getSelectedIndex() {
		return fSelected;
	}

	public int getItemCount() {
		return fList.size();
	}

	public Vector getContent(Object source) {
		// Returns fList itself, so changes made through the returned Vector change this combo's
		// items.
		return fList;
	}

	public void setSelected(int index) {
		select(index);
	}

	public void select(int index) {
		// -1 is ignored, so the selection cannot be cleared this way. Any other index is stored as
		// given, and paint shows nothing when it is out of range.
		if (index != -1) fSelected = index;
	}

	public String getSelectedItem() {
		// With an empty list fSelected is -1 and Vector.get throws ArrayIndexOutOfBoundsException.
		// getSelectedLabel behaves the same way.
		return (((Popup.Label) fList.get(fSelected)).getItem());
	}

	public void setSelectedItem(String sel) {
		Popup.Label l;
		for (int i = 0; i < fList.size(); i++) {
			l = (Popup.Label) fList.get(i);
			// Matches either the shown text or the label's reference. The first match wins, and no
			// match leaves the selection unchanged.
			if (l.getItem().equals(sel) || l.getReference().equals(sel)) {
				fSelected = i;
				break;
			}
		}
	}

	public void contentRelease() {
		fArrowStatus = false;
	}

	public Vector getAction() {
		return null;
	}

	public Popup.Label getSelectedLabel() {
		return (Popup.Label) fList.get(fSelected);
	}
}
