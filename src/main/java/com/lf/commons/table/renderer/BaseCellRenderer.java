package com.lf.commons.table.renderer;

import java.awt.Component;

import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.table.PrintTextProvider;

/** The base of the table cell renderers: a label renderer that also gives the
 * printed text of a cell (by default the value as text).
 */
public class BaseCellRenderer extends DefaultTableCellRenderer implements PrintTextProvider {
    private static final long serialVersionUID = 1L;

    /** Creates the renderer. */
    public BaseCellRenderer() {
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        return value == null ? "" : String.valueOf(value);
    }
}
