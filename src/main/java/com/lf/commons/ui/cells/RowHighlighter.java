package com.lf.commons.ui.cells;

/** The same as {@link com.lf.commons.swing.cells.RowHighlighter} (referred to by this name too).
 */
public class RowHighlighter extends com.lf.commons.swing.cells.RowHighlighter {
    private static final long serialVersionUID = 1L;
}
