package com.lf.commons.table;

import java.awt.Component;

/** Gives the text printed for a cell value (a renderer may show an icon instead).
 */
@FunctionalInterface
public interface PrintTextProvider {
    /** Returns the printed text of a cell value.
     * @param value the cell value
     * @param row the row
     * @param column the column
     * @param component the table
     * @return the text
     */
    String getPrintText(Object value, int row, int column, Component component);
}
