package com.lf.commons.ui.cells;

import com.lf.commons.swing.cells.LinkHandler;

/** Handles a click on an action cell (the same as a link handler).
 */
@FunctionalInterface
public interface CellActionHandler extends LinkHandler {
}
