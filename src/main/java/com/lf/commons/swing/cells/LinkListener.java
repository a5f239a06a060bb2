package com.lf.commons.swing.cells;

/** Handles a click on a link cell.
 */
@FunctionalInterface
public interface LinkListener {
    /** Called when the link of a cell is clicked.
     * @param cell the cell
     */
    void linkActivated(LinkCell cell);
}
