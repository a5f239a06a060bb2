package com.lf.commons.ui.renderer;

import java.awt.Component;

/** Tells whether a cell is highlighted.
 */
@FunctionalInterface
public interface CellPredicate {
    /** Returns whether a cell is highlighted.
     * @param component the table
     * @param row the row (view index)
     * @param column the column (view index)
     * @return true to highlight
     */
    boolean test(Component component, int row, int column);
}
