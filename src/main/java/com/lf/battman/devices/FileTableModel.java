/*
 * Presents the owning import panel's columnNames, columnClasses and rows arrays as a read-only
 * Swing table model. Each call reads the owner's fields afresh, so when the owner replaces its
 * rows array, the next call sees it.
 */
package com.lf.battman.devices;

import javax.swing.table.AbstractTableModel;

class FileTableModel extends AbstractTableModel {
	
	final MeasurementImportDialog owner;
	
	FileTableModel(MeasurementImportDialog owner) {
		this.owner = owner;
	}
	
	public int getColumnCount() {
		return this.owner.columnNames.length;
	}
	
	public String getColumnName(int columnIndex) {
		return this.owner.columnNames[columnIndex];
	}
	
	public Class getColumnClass(int columnIndex) {
		return this.owner.columnClasses[columnIndex];
	}
	
	public int getRowCount() {
		return this.owner.rows.length;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.owner.rows[rowIndex][columnIndex];
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		this.owner.rows[rowIndex][columnIndex] = value;
	}
	
	/**
	 * Cells are never editable from the table UI, so only direct calls reach setValueAt.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
}
