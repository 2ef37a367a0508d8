/*
 * Shows a vertical list of items in a box anchored at a point, sizes it lazily from font metrics,
 * and turns a press, drag and release into a selection. computeBounds places the box and sets
 * height to -1, so the next paint calls computeSize, which sets the row height and box size and
 * may move the box up for ABOVE or left to fit the container. A PopupContent controller supplies
 * the item list and holds the selected row. The mouse action writes the hit row into the
 * controller; when it finishes, it clears the popup, fires the view action with the chosen item
 * and releases the content.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.util.Vector;

public class Popup extends Control
{
	/**
	 * Direction values for computeBounds; only ABOVE changes placement, lifting the box by its
	 * height plus 4 once the size is known.
	 */
	public static final int BELOW = 0, ABOVE = 1;

	private PopupContent fController;
	/**
	 * Row height from the font metrics, set in computeSize and used by paint and hit; it stays
	 * zero until the first computeSize.
	 */
	private int fLineHeight;
	private int fDirection;
	private Vector<Item> fList = new Vector<>();
	private TextStyle textstyle;

	public Popup(View father, String name, UIProperties ui, UIProperties others)
	{
		super(father, name, ui, others);

		textstyle = new TextStyle(fView, name, others, getType());
	}

	public void release()
	{
	}

	public String getType()
	{
		return "Popup";
	}

	/**
	 * A null controller keeps the current list; a non-null one replaces the list with its content
	 * for the given source.
	 */
	public void setController(PopupContent controller, Object source)
	{
		fController = controller;
		if (controller != null)
			setList(controller.getContent(source));
	}

	/**
	 * A height of -1 makes paint call computeSize; w acts as a minimum width that computeSize may
	 * widen.
	 */
	public void computeBounds(int x, int y, int w, int direction)
	{
		fZone.x = x;
		fZone.y = y;
		fDirection = direction;
		fZone.width = w;
		fZone.height = -1;
	}

	/**
	 * Width -1 lets computeSize take the label width, but height is left unchanged, so sizing
	 * reruns only after computeBounds.
	 */
	public void setList(Vector<Item> list)
	{
		fList = list;
		fZone.width = -1;
	}

	/**
	 * Every item adds one row to the height, but only Label items, including CheckItem, count
	 * toward the width. With 3 items and a 14 px font, height is 3*14+4 = 46.
	 */
	public void computeSize(GraphicContext g)
	{
		FontMetrics fm = g.getFontMetrics();
		fZone.height = 0;
		final int dy = fm.getHeight();
		int y = 0;
		int maxwidth = 0;

		for (int i = 0; i < fList.size(); i++)
		{
			Item item = fList.elementAt(i);

			if (item instanceof Popup.Label)
			{
				Label label = (Label)item;
				int w = fm.stringWidth(label.getItem())+4;
				if (w > maxwidth) maxwidth = w;
			}
			y += dy;
		}
		fZone.height = y+4;
		fLineHeight = fm.getHeight();

		if (fDirection == ABOVE) fZone.y -= fZone.height+4;
		// The extra 4 is added only when a label is wider than the box: a label width of 80 in a
		// 60 px box gives 84.
		if (maxwidth > fZone.width) fZone.width = maxwidth+4;

		// Moves the box so its right edge sits 4 px inside the container. With a container width
		// of 800, a box width of 100 and x at 750, x becomes 696.
		if (fZone.x+fZone.width > fView.getContainerSize().getWidth())
			fZone.x = fView.getContainerSize().getWidth()-fZone.width-4;
	}

	public void paint(GraphicContext g)
	{
		if (fVisible)
		{
			// The font must be set before computeSize so that the measured widths match the drawn
			// text.
			g.setFont(textstyle.getFont());

			if (fZone.height == -1) computeSize(g);

			g.setColor(Color.white);
			g.fillRect(fZone.x, fZone.y, fZone.width, fZone.height);

			final FontMetrics fm = g.getFontMetrics();
			final int dy = fLineHeight;
			int y = fZone.y + 2;
			int x = fZone.x + 2;
			for (int i = 0; i < fList.size(); i++)
			{
				Item item = fList.elementAt(i);
				item.draw(i, x, y, fZone.width, dy, fm, g, fController);
				y += dy;
			}
			g.setColor(Color.black);
			g.drawRect(fZone.x, fZone.y, fZone.width, fZone.height);
		}
	}

	public boolean mousePressed(MouseEvent e)
	{
		return fView.registerMouseAction(new PopupMouseAction(), e);
	}

	/**
	 * Rows are bands inset 2 px from the box edges, each fLineHeight tall. With a top of 100 and a
	 * row height of 14, the bands start at 102 and 116, so a point at y 120 returns 1. Returns -1
	 * outside every band.
	 */
	public int hit(Point p)
	{
		Rectangle zone = new Rectangle();
		zone.y = fZone.y+2;
		zone.x = fZone.x+2;
		zone.width  = fZone.width-4;
		zone.height = fLineHeight;

		for (int i = 0; i < fList.size(); i++)
		{
			if (zone.contains(p))
				return i;
			zone.y += fLineHeight;
		}
		return -1;
	}

	protected class PopupMouseAction implements View.MouseAction
	{
		int old = -1;

		public boolean begin(MouseEvent e, Point p)
		{
			if (fController != null)
				old = fController.getSelected();

			// Selection changes only when a row is hit; begin always returns true so that the
			// action continues.
			int sel = hit(p);
			if (sel != -1 && fController != null)
				fController.setSelected(sel);

			return true;
		}

		public boolean drag(MouseEvent e, Point first, Point old, Point cur)
		{
			// Unlike begin, drag writes -1 when the pointer leaves every row, so releasing outside
			// the list selects nothing.
			int sel = hit(cur);
			if (fController != null) fController.setSelected(sel);
			return true;
		}

		public boolean end(MouseEvent e, Point p)
		{
			int sel = hit(p);
			if (fController != null) fController.setSelected(sel);
			return true;
		}

		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display)
		{
			if (display == 1) paint(g.getGraphics());
		}

		/**
		 * The popup is cleared before the action fires. The action fires only when the selection
		 * isn't -1, and it passes the selected item; contentRelease runs whenever a controller
		 * exists.
		 */
		public void done(MouseEvent e)
		{
			Log.logDebug("done: "+e);
			fView.clearPopup();
			Object o = fOriginator;
			if (fController != null && fController.getSelected() != -1) {
				o = fList.elementAt(fController.getSelected());
				fView.actionPerformed(o, fAction, e);
			}
			if (fController != null) fController.contentRelease();
		}
	}

	public int getComponentCount()
	{
		return fList.size();
	}

	public Item getComponent(int i)
	{
		return  fList.get(i);
	}

	public static class Label implements Popup.Item
	{
		private int fCode;
		private final String fItem;
		private Object fReference;
		private boolean fEnabled;
		private String fAction;

		/**
		 * The one-argument constructor leaves the code 0 and the reference null.
		 */
		public Label(String item, int code, Object reference)
		{
			fCode = code;
			fItem = item;
			fReference = reference;
			fEnabled = true;
		}

		public Label(String item)
		{
			fItem = item;
			fEnabled = true;
		}

		public Object getReference()
		{
			return fReference;
		}

		public int getCode()
		{
			return fCode;
		}

		public String getItem()
		{
			return fItem;
		}

		public boolean isEnabled()
		{
			return fEnabled;
		}

		public void setEnabled(boolean f)
		{
			fEnabled = f;
		}

		public void draw(int row, int x, int y, int width, int dy, FontMetrics fm, GraphicContext g, Popup.PopupContent controller)
		{
			// A selected row gets a gray band that is 4 px narrower than the box; the text
			// baseline sits at y plus the maximum ascent.
			if (controller != null && controller.getSelected() == row)
			{
				g.setColor(Color.gray);
				g.fillRect(x, y, width-4, dy);
			}
			if (isEnabled()) g.setColor(Color.black);
			else g.setColor(Color.gray);

			g.drawString(getItem(), x, y+fm.getMaxAscent());
		}

		public void setAction(String action)
		{
			fAction = action;
		}

		public String getAction()
		{
			return fAction;
		}
	}

	public static class CheckItem extends Label implements Popup.Item
	{
		private boolean fState;

		public boolean getState()
		{
			return fState;
		}

		public void draw(int row, int x, int y, int width, int dy, FontMetrics fm, GraphicContext g, Popup.PopupContent controller)
		{
			g.setColor(Color.black);
			if (getState()) g.drawString("\u2713", x, y+fm.getMaxAscent());
			// The check mark is drawn at x only when the state is set, while the label is always
			// shifted 16 px right and narrowed by 16.
			super.draw(row, x+16, y, width-16, dy, fm, g, controller);
		}

		public void setState(boolean state)
		{
			fState = state;
		}

		public CheckItem(String item, int code, Object reference)
		{
			super(item, code, reference);
		}
	}

	public static class Separator implements Popup.Item
	{
		public void setEnabled(boolean enabled) {}

		public boolean isEnabled()
		{
			return false;
		}

		public void draw(int row, int x, int y, int width, int dy, FontMetrics fm, GraphicContext g, Popup.PopupContent controller)
		{
			// Draws a line at half the maximum ascent; the separator always reports itself as
			// disabled.
			g.drawLine(x, y+fm.getMaxAscent()/2, x+width-4, y+fm.getMaxAscent()/2);
		}

		public String getAction() {
			return null;
		}
	}

	// public interfaces

	public interface Item
	{
		public String getAction();
		public void setEnabled(boolean enabled);
		public boolean isEnabled();
		public void draw(int row, int x, int y, int width, int dy, FontMetrics fm, GraphicContext g, Popup.PopupContent controller);
	}

	/**
	 * getSelected and setSelected hold the row index shared with the mouse action, where -1 means
	 * no row.
	 */
	public interface PopupContent
	{
		public Vector<Popup.Item> getContent(Object source);
		public Vector<Popup.Item> getAction();
		public int getSelected();
		public void setSelected(int i);
		public void contentRelease();
	}
}
