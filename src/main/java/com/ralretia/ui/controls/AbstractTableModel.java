/*
 * Base table model that keeps its listeners in an EventListenerList under the TableModelListener
 * key and hands every change event to each of them in turn. Every cell is read-only here:
 * isCellEditable is always false and setValueAt always throws. A subclass must override both to
 * allow editing.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.EventListenerList;
import com.ralretia.gamelib.event.TableModelEvent;
import com.ralretia.gamelib.event.TableModelListener;

/**
 * Base of the table models: keeps the TableModelListeners and tells them of each change. Cells
 * are read-only unless a subclass says otherwise.
 */
public abstract class AbstractTableModel implements TableModel {

	private final EventListenerList fListeners = new EventListenerList();

	@Override
	public void addTableModelListener(TableModelListener l) {
		fListeners.add(TableModelListener.class, l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		fListeners.remove(TableModelListener.class, l);
	}

	/** Sends the event to every listener. */
	public void fireTableChanged(TableModelEvent e) {
		for (TableModelListener l : fListeners.getListeners(TableModelListener.class)) {
			l.tableChanged(e);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/** Cells are read-only here, so storing a value is refused. */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The message names the cell; row 2, column 3 gives "cell 2,3 is not editable".
		throw new UnsupportedOperationException("cell " + rowIndex + "," + columnIndex + " is not editable");
	}
}
