/*
 * Table model that reads MxDataPanel's columnNames, columnTypes and rows on every call, so a
 * replaced rows array is seen at once. Only column 0 can be edited, and edits are written straight
 * into the panel's row arrays, where getSelectedRows reads them.
 */
package com.lf.battman.devices;

import javax.swing.table.AbstractTableModel;

class MxTableModel extends AbstractTableModel {

	final MxDataPanel owner;

	MxTableModel(MxDataPanel panel) {
		owner=panel;
	}

	public int getColumnCount() {
		return owner.columnNames.length;
	}

	public String getColumnName(int column) {
		return owner.columnNames[column];
	}

	public Class getColumnClass(int col) {
		return owner.columnTypes[col];
	}

	public int getRowCount() {
		return owner.rows.length;
	}

	public Object getValueAt(int row,int column) {
		return owner.rows[row][column];
	}

	public void setValueAt(Object value,int row,int column) {
		owner.rows[row][column]=value;
	}

	public boolean isCellEditable(int row,int column) {
		return (column==0)?true:false;
	}

}
