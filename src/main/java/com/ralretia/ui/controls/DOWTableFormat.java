/*
 * Column widths and alignment that EventListModel reads from a table format implementing this.
 */
package com.ralretia.ui.controls;

public interface DOWTableFormat {
    int getColumnSize(int column);
    int getMinColumnSize(int column);
    EventListModel.Orientation getColumnOrientation(int column);
}
