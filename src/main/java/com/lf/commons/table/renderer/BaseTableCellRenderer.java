package com.lf.commons.table.renderer;

/** The base of the table cell renderers (the same as {@link BaseCellRenderer}).
 */
public class BaseTableCellRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;
}
