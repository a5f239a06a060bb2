package com.lf.commons.gui.cells;

import com.lf.commons.swing.cells.LinkCell;

/** Handles a click on a link cell.
 */
@FunctionalInterface
public interface LinkAction {
    /** Called when the link of a cell is clicked.
     * @param cell the cell
     */
    void perform(LinkCell cell);
}
