package com.lf.commons.ui.cells;

import com.lf.commons.swing.cells.LinkCell;

/** A table cell value that calls a handler when clicked (a {@link LinkCell}).
 */
public class ActionCell extends LinkCell {
    /** Creates a cell calling a handler.
     * @param text the text shown
     * @param handler the handler
     * @param sortKey the sort key
     */
    public ActionCell(String text, CellActionHandler handler, String sortKey) {
        super(text, (com.lf.commons.swing.cells.LinkHandler) handler, sortKey);
    }

    /** Creates a cell opening a URL (no action if url is null). */
    public ActionCell(String text, String url, String sortKey) {
        super(text, url, sortKey);
    }
}
