package com.lf.commons.table.renderer;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JTable;

/** Renders codes by their labels (e.g. VOLTAGE as "Voltage"); unknown codes as they are.
 */
public class LabelRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    protected Map labels = new Hashtable();

    /** Sets the labels by code. */
    public void setLabels(Map labels) {
        this.labels = labels == null ? new Hashtable() : labels;
    }

    /** Returns the labels by code. */
    public Map getLabels() {
        return labels;
    }

    /** Returns the label of a value. */
    protected String label(Object value) {
        if (value == null) return "";
        Object label = labels.get(String.valueOf(value));
        return label == null ? String.valueOf(value) : String.valueOf(label);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, label(value), isSelected, hasFocus, row, column);
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        return label(value);
    }
}
