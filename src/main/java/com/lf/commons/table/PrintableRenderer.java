package com.lf.commons.table;

import javax.swing.table.TableCellRenderer;

/** A cell renderer that gives the printed text of its cells.
 */
public interface PrintableRenderer extends TableCellRenderer, PrintTextProvider {
}
