package com.ralretia.ui.controls;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.util.concurrent.ReadWriteLock;

import com.ralretia.gamelib.event.TableModelEvent;

/**
 * Very much similar to class EventTableModel in GlazedList but this is compatible with DOW class
 * TableModel and provides more information on table layout.
 *  
 * This model wraps an EventList, routing all list change events such that a
 * TableModel is notified when the EventTableModel is changed.
 *
 * <p>To generate a TableModel for your table, you must provide an EventList
 * which contains your data, and also a TableFormat which maps your data into
 * columns of data suitable for display in a table.
 */
public class EventListModel<E> extends AbstractTableModel implements ListEventListener<E> {
    /**
     * Column alignment. LEFT is the default when the table format does not implement
     * DOWTableFormat.
     */
    public enum Orientation { LEFT, CENTER, RIGHT } 
    /** reusable event sent to table model listeners */
    private final MutableTableModelEvent tableModelEvent = new MutableTableModelEvent(this);
 
    /** the wrapped source list */
    protected EventList<E> source;
 
    /** the means to extract a column of data */
    private TableFormat<? super E> tableFormat;
 
    /** A memoizing cache to speed repeated lookups */
    private ModelCache cache = new ModelCache();
   
    /**
     * @param source the list to source table rows from
     * @param tableFormat the means to extract a column of data
     */
    public EventListModel(EventList<E> source, TableFormat<? super E> tableFormat) {
        // assign variables
        this.source = source;
        // The model registers itself with the source list. The source keeps a reference to it
        // until dispose is called.
        this.tableFormat = tableFormat;
        // listen for changes in the list data
        this.source.addListEventListener(this);
    }
 
    /**
     * Creates a tableFormat based on bean property names. This simple format
     * assumes that the object will be conforming to JavaBeans and thread-safety
     * is not a concern.
     *
     * @param source the list of beans for this EventTableModel to handle
     * @param propertyNames a list of method names required on each bean
     * @param columnLabels a list of column names to display for each method name
     * @param writable a boolean corresponding to whether each column is editable
     */
    public EventListModel(EventList<E> source, String[] propertyNames, String[] columnLabels, boolean[] writable) {
        this(source, GlazedLists.tableFormat(propertyNames, columnLabels, writable));
    }
 
    /**
     * Gets the TableFormat being used to format elements in this list as columns
     * in a table.
     */
    public TableFormat<? super E> getTableFormat() {
        return tableFormat;
    }
 
    /**
     * Sets the TableFormat being used by this EventTableModel.
     */
    public void setTableFormat(TableFormat<E> tableFormat) {
        this.tableFormat = tableFormat;
        cache.invalidate();
        // a new table structure is available; notify!
        tableModelEvent.setStructureChanged();
        // Rows -1 and column -1 tell listeners that the whole structure changed.
        fireTableChanged(tableModelEvent);
    }
 
    /**
     * Gets the element at the specified index from the source
     * {@link EventList} of this model.
     */
    public E getElementAt(int index) {
        // Every read of the source takes its read lock, so it does not interleave with writers
        // holding the write lock.
        source.getReadWriteLock().readLock().lock();
        try {
            return source.get(index);
        } finally {
            source.getReadWriteLock().readLock().unlock();
        }
    }
 
    /**
     * Listen for list changes to fire the appropriate table change events.
     */
    public void listChanged(ListEvent<E> listChanges) {
        handleListChange(listChanges);
    }
    
    protected void handleListChange(ListEvent<E> listChanges){
        // messages from the source will be received when we're connected
        // and will be monitored and converted to TableModelEvents
        // The contract of TableModelListener says we must send a
        // TableModelEvent with the following properties:
        //     - source should be the table model
        //     - firstRow, lastRow, column and type must be set
 
        cache.invalidate();
        // One event is fired per change block. The same event object is refilled for each block,
        // so listeners must not keep it after the call returns.
        while(listChanges.nextBlock()) {
            int startIndex = listChanges.getBlockStartIndex();
            int endIndex = listChanges.getBlockEndIndex();
            int changeType = listChanges.getType();
 
            // build and send the table model event
            tableModelEvent.setValues(startIndex, endIndex, changeType);
            fireTableChanged(tableModelEvent);
        }        
    }
 
    @Override
    public String getColumnName(int column) {
        return tableFormat.getColumnName(column);
    }
 
    public int getRowCount() {
        source.getReadWriteLock().readLock().lock();
        try {
            return source.size();
        } finally {
            source.getReadWriteLock().readLock().unlock();
        }
    }
 
    public int getColumnCount() {
        return tableFormat.getColumnCount();
    }
 
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(tableFormat instanceof AdvancedTableFormat) {
            return ((AdvancedTableFormat)tableFormat).getColumnClass(columnIndex);
        } else {
            return Object.class;
        }
    }
   
    public Object getValueAt(int row, int column) {
       // Null doubles as "not cached", so a null cell value is computed again on every call.
       Object cached = cache.get(row,column);
       if ( cached != null ) return cached;
       source.getReadWriteLock().readLock().lock();
        try {
            Object o = tableFormat.getColumnValue(source.get(row), column); 
            cache.put( row, column, o );
            return o;
        } finally {
            source.getReadWriteLock().readLock().unlock();
        }
    }
 
    /**
     * Detaches this TableModel from its source. It is an error to use this
     * TableModel after invoking this method.
     */
    public void dispose() {
        // stop listening for changes
        source.removeListEventListener(this);
        // Afterwards every method that touches the source throws a NullPointerException.
        source = null;
    }
    
    /* (non-Javadoc)
     * @see com.ralretia.ui.controls.DOWTableFormat#getColumnSize(int)
     */
    public int getColumnSize(int i) {
        if( tableFormat instanceof DOWTableFormat ) {
            return  ((DOWTableFormat)tableFormat).getColumnSize(i);
        }
        return 0;
    }
    
    
    public Orientation getColumnOrientation(int i) {
        if( tableFormat instanceof DOWTableFormat ) {
            return  ((DOWTableFormat)tableFormat).getColumnOrientation(i);
        }
        return Orientation.LEFT;
    }
    
    
    /* (non-Javadoc)
     * @see com.ralretia.ui.controls.DOWTableFormat#getMinColumnSize(int)
     */
    public int getMinColumnSize(int col) {
        if( tableFormat instanceof DOWTableFormat ) {
            return  ((DOWTableFormat)tableFormat).getMinColumnSize(col);
        }
        // Default minimum column width when the format gives none.
        return 50;
    }
    
    
    /**
     * A TableModel event that allows all properties to be set externally.
     *
     */
    final class MutableTableModelEvent extends TableModelEvent {

        public MutableTableModelEvent(TableModel source) {
            super(source);
        }
 
        /**
         * Set the row range of the event.
         */
		public void setRange(int firstRow, int lastRow) {
		    this.firstRow = firstRow;
		    this.lastRow = lastRow;
		}


		/**
         * Set the type of the event.
         */
		public void setType(int type) {
		    this.type = type;
		}


		/**
		 * Mark the event as a change of the table structure.
		 */
		public void setStructureChanged() {
		    // Structure change: rows and column -1, type 0.
		    this.firstRow = -1;
		    this.lastRow = -1;
		    this.column = -1;
		    this.type = 0;
		}
 
		public void setAllDataChanged() {
		    this.firstRow = 0;
		    // All data changed: rows 0 to Integer.MAX_VALUE, every column.
		    this.lastRow = Integer.MAX_VALUE;
		    this.column = -1;
		    this.type = 0;
		}
		
		/**
		 * Set the the TableModelEvent; all details.
		 */
		public void setValues(int startIndex, int endIndex, int listChangeType) {
		    // set light event values
		    this.firstRow = startIndex;
		    this.lastRow = endIndex;
		    // map the type change: insert, delete, update
		    if(listChangeType == ListEvent.INSERT) this.type = 1;
		    else if(listChangeType == ListEvent.DELETE) this.type = -1;
		    else if(listChangeType == ListEvent.UPDATE) this.type = 0;
		    // Column -1 means all columns. Because the event is reused, a change type other than
		    // the three above keeps the type of the previous event.
		    this.column = -1;
		}
    }


    /**
     * @return the read/write lock of the source list
     * @see ca.odell.glazedlists.EventList#getReadWriteLock()
     */
    public ReadWriteLock getReadWriteLock() {
        return source.getReadWriteLock();
    }
    
    private static class ModelCache {
    	/**
    	 * Direct-mapped cache of 100 slots. Each slot holds one cell, and a new cell mapping to a
    	 * taken slot replaces it.
    	 */
    	private static final int CACHE_SIZE = 100;
    	private static class CacheEntry {
    		int row;
    		int col;
    		Object data;
    		
    		CacheEntry( int row, int col, Object data ) {
    			this.row = row;
    			this.col = col;
    			this.data = data;
    		}
    	}
    	
    	private CacheEntry[] cache = new CacheEntry[CACHE_SIZE];
    	
    	/**
    	 * Every slot is filled with an empty entry up front, so get and put never see a null slot.
    	 */
    	ModelCache( ) {
    		for( int i=0; i < cache.length; i++ ) {
    			cache[i] = new CacheEntry(-1, -1, null);
    		}
    	}
    	
    	void invalidate() {
    		for( int i=0; i < cache.length; i++ ) {
    			cache[i].row = -1;
    			cache[i].col = -1;
    			cache[i].data = null;
    		}

    	}
    	
    	Object get(int row, int col) {
    		// Example: row 5, column 2 gives (5 + 62) % 100 = 67, the same slot as row 67, column
    		// 0. Negative indices would give a negative slot and fail.
    		int key = (row+31* col) % CACHE_SIZE;
    		CacheEntry entry = cache[key];
    		if( entry != null ) {
    			// Row and column are compared because different cells share slots.
    			if( entry.row == row && entry.col == col  ) {
    				return cache[key].data;
    			}
    		}
    		return null;
    	}
    	
    	void put(int row, int col, Object data) {
    		int key = (row+31* col) % CACHE_SIZE;
    		CacheEntry entry = cache[key];
    		entry.row = row;
    		entry.col = col;
    		entry.data = data;
    	}
    	
    	/**
    	 * Clears every slot holding the given row, whatever its column.
    	 */
    	void invalidate( int row ) {
    		for( int i=0; i < cache.length; i++ ) {
    			if( cache[i].row == row ) {
    				cache[i].row = -1;
    				cache[i].col = -1;
    				cache[i].data = null;
    			}
    		}
    	}
    }

}
