package com.lf.commons.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** The JTable of a {@link TablePanel}, bound to it: page size, selection policy
 * and read only state are passed on to the panel.
 */
public class BindTable extends JTable {
    private static final long serialVersionUID = 1L;

    /** The panel this table belongs to. */
    protected final TablePanel panel;

    /** Creates the table of a panel. */
    public BindTable(TablePanel panel) {
        this.panel = panel;
        setFillsViewportHeight(true);
        getTableHeader().setReorderingAllowed(false);
    }

    /** Returns the panel this table belongs to. */
    public TablePanel getPanel() {
        return panel;
    }

    /** Sets the rows per page of the panel (-1: all). */
    public void setPageSize(int size) {
        panel.getPager().setPageSize(size);
    }

    /** Sets the selection policy: 0 single row, 1 single interval, otherwise (e.g. -1) multiple intervals. */
    public void setSelectionPolicy(int policy) {
        setSelectionMode(policy == 0 ? ListSelectionModel.SINGLE_SELECTION
                : policy == 1 ? ListSelectionModel.SINGLE_INTERVAL_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /** Sets the read only state of the panel. */
    public void setReadOnly(boolean readOnly) {
        panel.setReadOnly(readOnly);
    }
}
