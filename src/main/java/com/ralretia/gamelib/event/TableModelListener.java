/*
 * Callback interface for the changes a TableModel reports.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Told when a TableModel changes.
 */
public interface TableModelListener extends EventListener {
	public void tableChanged(TableModelEvent e);
}
