/*
 * Contract for tabular data: row and column counts, column names and types, per-cell reading,
 * writing and editability, and registration of listeners for change notices; cell methods take the
 * row index, then the column index.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.TableModelListener;

public interface TableModel {
	public int getRowCount();
	public int getColumnCount();
	public String getColumnName(int columnIndex);
	public Class<?> getColumnClass(int columnIndex);
	public boolean isCellEditable(int rowIndex, int columnIndex);
	public Object getValueAt(int rowIndex, int columnIndex);
	public void setValueAt(Object aValue, int rowIndex, int columnIndex);
	public void addTableModelListener(TableModelListener l);
	public void removeTableModelListener(TableModelListener l);
}
