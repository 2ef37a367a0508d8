/*
 * A multi-line text control that hands almost every call to a lazily created EditorControl and
 * keeps two scrollbar controls in step with it. The constructor sets rows, columns and word wrap
 * on the editor, then init wires the scrollbars and listens to the editor's property changes.
 * Moving a bar sets the editor's x offset or top line, and each watched editor property change
 * calls bufferAdjusted, which recomputes both bars' ranges and visibility. The bars are separate
 * controls added to the same view and held in place by layout constraints against this control's
 * edges.
 */
package com.ralretia.ui.controls;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TextAreaControl extends Control implements PropertyChangeListener {
    /**
     * Created on the first getEditor call; setRows in the constructor makes that call, so the
     * field is set from then on, and the methods below that read fEditor directly rely on this.
     */
    private EditorControl fEditor = null;

    private final boolean wordWrapMode = false;
    private ScrollbarControl fHorizontalScroll;
    private ScrollbarControl fVerticalScroll;
    private final UIProperties fText;
    private final UIProperties fUI;

    public TextAreaControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
        fUI = ui;
        fText = text;
        // Reads "<name>.rows" and "<name>.columns" from the UI properties, defaulting to 25 rows
        // and 80 columns.
        setRows(fUI.getInt(getName() + ".rows", 25));
        setColumns(fUI.getInt(getName() + ".columns", 80));
        // Word wrap starts on, so bufferAdjusted keeps the horizontal bar hidden until wrap is
        // turned off.
        setWordWrapMode(true);
        init();
    }

    public String getType() {
        return "textarea";
    }

    public boolean mousePressed(MouseEvent e) {

        return getEditor().mousePressed(e);
    }

    public void paint(GraphicContext g) {
        getEditor().paint(g);
    }

    public void append(String s) {
        getEditor().append(s);
    }

    public void copy() {
        getEditor().copy();
    }

    public void cut() {
        getEditor().cut();
    }

    public void deleteSelectedText() {
        getEditor().deleteSelectedText();
    }

    /**
     * The editor shares this control's name and both property sets, so its settings come from the
     * same keys.
     */
    private EditorControl getEditor() {
        if (fEditor == null) {
            fEditor = new EditorControl(fView, getName(), fUI, fText);
        }
        return fEditor;
    }


    public Font getFont() {
        return getEditor().getFont();
    }

    /**
     * Built once with an empty range and hidden, added to the view as a sibling control with this
     * control's layer.
     */
    private ScrollbarControl getHorizontalScrollbar() {
        if (fHorizontalScroll == null) {
            fHorizontalScroll = new ScrollbarControl(fView, getName() + ".horizontal.scroll", fUI, fText);
            fHorizontalScroll.setMaximum(0);
            fHorizontalScroll.setVisibleAmount(0);
            fHorizontalScroll.setOrientation(ScrollbarControl.HORIZONTAL);
            fHorizontalScroll.setLayer(getLayer());
            fHorizontalScroll.setVisible(false);
            fView.addControl(fHorizontalScroll);

            // Ties the bar's top, left and right to this control's bottom, left and right edges,
            // so it sits just below and spans the full width.
            fView.addControlConstraint(fHorizontalScroll, AttributeType.top, "bottom,0," + getName());
            fView.addControlConstraint(fHorizontalScroll, AttributeType.left, "left,0," + getName());
            fView.addControlConstraint(fHorizontalScroll, AttributeType.right, "right,0," + getName());
        }
        return fHorizontalScroll;
    }

    private ScrollbarControl getVerticalScrollbar() {
        if (fVerticalScroll == null) {
            fVerticalScroll = new ScrollbarControl(fView, getName() + ".vertical.scroll", fUI, fText);
            fVerticalScroll.setMaximum(0);
            fVerticalScroll.setVisibleAmount(0);
            fVerticalScroll.setOrientation(ScrollbarControl.VERTICAL);
            fVerticalScroll.setLayer(getLayer());
            fVerticalScroll.setVisible(false);
            fView.addControl(fVerticalScroll);
            // The vertical bar sits just right of this control and spans from its top to its
            // bottom.
            fView.addControlConstraint(fVerticalScroll, AttributeType.left, "right,0," + getName());
            fView.addControlConstraint(fVerticalScroll, AttributeType.top, "top,0," + getName());
            fView.addControlConstraint(fVerticalScroll, AttributeType.bottom, "bottom,0," + getName());
        }
        return fVerticalScroll;
    }

    public synchronized String getText() {
        return getEditor().getText();
    }

    private void init() {
        // Moving the horizontal bar sets the editor's x offset to the bar value; the vertical bar
        // below sets the top line instead.
        getHorizontalScrollbar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                getEditor().setXOffset(getHorizontalScrollbar().getValue());
            }
        });
        getVerticalScrollbar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                getEditor().setTopLine(getVerticalScrollbar().getValue());
            }
        });
        getEditor().addPropertyChangeListener(this);
        // Value is the top line, visible amount the screen rows, range 0 to the line count.
        // Example: 100 lines on 25 rows shows the bar; 20 lines hides it.
        getVerticalScrollbar().setValues(getEditor().getTopLine(), getEditor().getScreenRows(), 0, getEditor().getNumberLines());
        getVerticalScrollbar().setVisible(getEditor().getNumberLines() > getEditor().getScreenRows());
    }

    /**
     * All seven watched property names trigger the same full recompute; events from another source
     * or with another name are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("XOffset")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("maxWidth")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("visibleWidth")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("numberLines")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("topLine")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("screenColumns")) {
            bufferAdjusted();
        }
        if (evt.getSource() == getEditor() && evt.getPropertyName().equals("screenRows")) {
            bufferAdjusted();
        }
    }


    public boolean isEditable() {
        return getEditor().isEditable();
    }

    public void jumpToSelection() {
        getEditor().jumpToSelection();
    }

    /**
     * Example: 30 lines on 25 screen rows makes the vertical bar visible, showing 25 of 30.
     * Without wrap, the horizontal bar runs from the x offset over the visible width up to the
     * maximum width and is always shown; with wrap, it gets a zero range and is hidden.
     */
    public void bufferAdjusted() {
        getVerticalScrollbar().setValues(getEditor().getTopLine(), getEditor().getScreenRows(), 0, getEditor().getNumberLines());
        getVerticalScrollbar().setVisible(getEditor().getNumberLines() > getEditor().getScreenRows());
        if (!getEditor().isWordWrapMode()) {
            getHorizontalScrollbar().setValues(getEditor().getXOffset(), getEditor().getVisibleWidth(), 0, getEditor().getMaxWidth());
            getHorizontalScrollbar().setVisible(true);
        } else {
            getHorizontalScrollbar().setValues(0, getEditor().getScreenColumns(), 0, 0);
            getHorizontalScrollbar().setVisible(false);
        }
    }

    public void paste() {
        getEditor().paste();
    }

    public void selectAll() {
        getEditor().selectAll();
    }

    public synchronized void setEditable(boolean b) {
        getEditor().setEditable(b);
    }

    /**
     * The bars are recomputed right away rather than only when an editor property event arrives.
     */
    public void setFont(Font newFont) {
        getEditor().setFont(newFont);
        bufferAdjusted();
    }


    public synchronized void setText(String t) {
        getEditor().setText(t);
    }

    public void undo() {
        getEditor().undo();
    }

    public boolean isWordWrapMode() {
        return getEditor().isWordWrapMode();
    }

    public void setWordWrapMode(boolean mode) {
        getEditor().setWordWrapMode(mode);
    }

    public int getColumns() {
        return getEditor().getColumns();
    }

    public void setColumns(int columns) {
        getEditor().setColumns(columns);
    }

    public int getRows() {
        return getEditor().getRows();
    }

    public void setRows(int rows) {
        getEditor().setRows(rows);
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * The editor gets exactly this control's bounds, then the bars are recomputed from the
     * editor's new state.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        getEditor().setBounds(x, y, w, h);
        bufferAdjusted();
    }

    public void keyPressed(KeyEvent e) {

        getEditor().keyPressed(e);
    }

    public void keyTyped(KeyEvent e) {
        getEditor().keyTyped(e);
    }

    public void focusGained(Control oldc) {
        getEditor().focusGained(oldc);
    }

    public void focusLost(Control newc) {
        getEditor().focusLost(newc);
    }

    public Color getBackground() {
        return getEditor().getBackground();
    }

    public Color getForeground() {
        return fEditor.getForeground();
    }

    public boolean isBackgroundSet() {
        return fEditor.isBackgroundSet();
    }

    public boolean isEnabled() {
        return fEditor.isEnabled();
    }

    public boolean isForegroundSet() {
        return getEditor().isForegroundSet();
    }

    /**
     * Visibility is the editor's; setVisible below likewise only reaches the editor, so the
     * scrollbars keep their own visibility.
     */
    public boolean isVisible() {
        return getEditor().isVisible();
    }

    public void setBackground(Color c) {
        getEditor().setBackground(c);
    }

    public void setCursorX(int newCursorX) {
        getEditor().setCursorX(newCursorX);
    }

    public void setCursorY(int newCursorY) {
        getEditor().setCursorY(newCursorY);
    }

    public void setEnabled(boolean o) {
        getEditor().setEnabled(o);
    }

    public void setForeground(Color c) {
        getEditor().setForeground(c);
    }

    public void setInsertMode(boolean newInsertMode) {
        getEditor().setInsertMode(newInsertMode);
    }

    public void setVisible(boolean o) {
        getEditor().setVisible(o);
    }

    public void addTextListener(TextListener l) {
        getEditor().addTextListener(l);
    }

    public void removeTextListener(TextListener l) {
        getEditor().removeTextListener(l);
    }
}
