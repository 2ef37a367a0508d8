/*
 * Adds clickable column sorting to an EventListControl on top of the Glazed Lists comparator
 * chooser. The constructor checks the strategy and stores it, installs a header renderer that
 * shows a sort icon for each column, and registers itself as the control's sorting handler. Header
 * clicks then arrive in columnClicked and go to the strategy together with the inherited sorting
 * state. install is the public way to build one.
 */
package com.ralretia.ui.controls;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.impl.gui.SortingStrategy;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultHeaderCellRenderer;

public class TableComparatorChooser<S> extends AbstractTableComparatorChooser<S> {
    /**
     * The values 0 to 8 are positions in fIcon; render uses getSortingStyle's result directly as
     * that index.
     */
    protected static final int COLUMN_UNSORTED = 0;
    protected static final int COLUMN_PRIMARY_SORTED = 1;
    protected static final int COLUMN_PRIMARY_SORTED_REVERSE = 2;
    protected static final int COLUMN_PRIMARY_SORTED_ALTERNATE = 3;
    protected static final int COLUMN_PRIMARY_SORTED_ALTERNATE_REVERSE = 4;
    protected static final int COLUMN_SECONDARY_SORTED = 5;
    protected static final int COLUMN_SECONDARY_SORTED_REVERSE = 6;
    protected static final int COLUMN_SECONDARY_SORTED_ALTERNATE = 7;
    protected static final int COLUMN_SECONDARY_SORTED_ALTERNATE_REVERSE = 8;
    /**
     * One image base name per sort style, in the order of the constants above; each is lowercased
     * and loaded as "img/<name>.png", so the mixed case here does not change the file name.
     */
    protected static final String[] fIcon = {"column_unsorted","COLUMN_PRIMARY_SORTED","COLUMN_PRIMARY_SORTED_REVERSE","COLUMN_PRIMARY_SORTED_ALTERNATE","COLUMN_PRIMARY_SORTED_ALTERNATE_REVERSE",
    		"COLUMN_SECONDARY_SORTED","COLUMN_SECONDARY_SORTED_REVERSE","COLUMN_SECONDARY_SORTED_ALTERNATE","COLUMN_SECONDARY_SORTED_ALTERNATE_REVERSE"};
    
    private EventListControl listControl;
    private SortingStrategy strategy;


    /**
     * Header renderer that draws each column title with the icon for that column's current sort
     * style; as an inner class it reads that style from the enclosing chooser.
     */
    public class SortedColumnCellHeaderRenderer extends DefaultHeaderCellRenderer implements CellRenderer
     {
            private Pixmap[] icons;
            private int fSortStyle;

            /**
             * Creates a new SortedColumnCellHeaderRenderer object.
             */
            public SortedColumnCellHeaderRenderer(Control parent) {
            		super(parent);
            		// The size 9 equals fIcon's length; adding a style means changing both.
            		icons = new Pixmap[9];
            		int nb = 0;
            		for(String iconName : fIcon) {
            			// Icons are loaded through the parent control's view, so that view must be
            			// reachable when the renderer is built.
            			icons[nb++] = parent.getView().loadImage("img/"+iconName.toLowerCase()+".png");
            		}
            }

            /**
             * Renders the header cell with the icon matching the column's sorting style.
             */
            public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
                    // Example: a column sorted primary in reverse gives style 2, so icons[2],
                    // loaded from column_primary_sorted_reverse.png, is shown.
                    int sortStyle = TableComparatorChooser.this.getSortingStyle(column);

                    setIcon(icons[sortStyle]);

                    // The cell value is passed on as its string form, so a null value throws here.
                    super.render(g, list, value.toString(), row, column, selected, bounds, orientation);
            }
    }

    
    
    
    protected TableComparatorChooser(EventListControl table, final SortedList<S> sortedList, Object strategy, TableFormat<? super S> tableFormat) {
        super(sortedList, tableFormat);
        // Runs before any field is set, so a wrong strategy fails with IllegalArgumentException
        // before the table's renderer or handler is changed.
        validateSortingStrategy(strategy);

        this.strategy = (SortingStrategy) strategy;
        this.listControl = table;
        // The renderer is built with the table as its parent, whose view loads the icons.
        this.listControl.setHeaderCellRenderer(new SortedColumnCellHeaderRenderer(listControl));
        table.setSortingHandler(this);
    }

    /**
     * Installs a {@link TableComparatorChooser} on the specified
     * <code>table</code>.
     *
     * @param table the table to add sorting to
     * @param sortedList the list that the table is being sorted from
     * @param strategy specifies how to sort either <code>SINGLE_COLUMN</code>,
     *                 <code>MULTIPLE_COLUMN_MOUSE</code>, or
     *                 <code>MULTIPLE_COLUMN_KEYBOARD</code>
     * @param tableFormat the format of the table columns
     */
    public static <S> TableComparatorChooser<S> install(EventListControl table, SortedList<S> sortedList, Object strategy, TableFormat<? super S> tableFormat) {
        return new TableComparatorChooser<S>(table, sortedList, strategy, tableFormat);
    }

    /**
     * Accepts only SortingStrategy instances; null also fails, since instanceof is false for null.
     */
    private static void validateSortingStrategy(Object strategy) {
        if (strategy instanceof SortingStrategy) return;
        throw new IllegalArgumentException("Unrecognized sorting strategy, \"" + strategy + "\", use one of AbstractTableComparatorChooser.SINGLE_COLUMN, AbstractTableComparatorChooser.MULTIPLE_COLUMN_MOUSE, or AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD");
    }

    public void columnClicked(int column, int clicks, boolean shift, boolean control) {
		// sortingState is inherited from the base class; the strategy updates it from the click
		// count and the modifier keys.
		strategy.columnClicked(sortingState, column, clicks, shift, control);
	}

}
