/*
 * Describes a change of a TableModel by row range, column and type. All four values are held in
 * protected fields with no getters here, so only subclasses and code in the same package can read
 * them.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

import com.ralretia.ui.controls.TableModel;

/**
 * A change of a TableModel, with the values of javax.swing.event.TableModelEvent: type 1 is an
 * insert, -1 a delete and 0 an update; column -1 means all columns. The constructor describes an
 * update of all rows (0 to Integer.MAX_VALUE) and all columns; subclasses set the protected fields
 * directly.
 */
public class TableModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	protected int firstRow;
	protected int lastRow;
	protected int column;
	protected int type;

	public TableModelEvent(TableModel source) {
		super(source);
		firstRow = 0;
		lastRow = Integer.MAX_VALUE;
		column = -1;
		type = 0;
	}
}
