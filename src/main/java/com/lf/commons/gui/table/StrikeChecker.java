package com.lf.commons.gui.table;

import java.awt.Component;

/** Tells whether a cell is shown highlighted (struck through, greyed).
 */
@FunctionalInterface
public interface StrikeChecker {
    /** Returns whether a cell is highlighted.
     * @param component the table
     * @param row the row (view index)
     * @param column the column (view index)
     * @return true to highlight
     */
    boolean displayStrike(Component component, int row, int column);
}
