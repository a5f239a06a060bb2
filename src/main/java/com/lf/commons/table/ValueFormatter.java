package com.lf.commons.table;

import java.awt.Component;

/** Formats a value of a form field or table cell as text (e.g. for printing or export).
 */
@FunctionalInterface
public interface ValueFormatter {
    /** Formats a value.
     * @param value the raw value
     * @param row the row (or -1)
     * @param column the column (or -1)
     * @param component the component holding the value
     * @return the text
     */
    String format(Object value, int row, int column, Component component);
}
