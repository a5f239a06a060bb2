package com.lf.commons.table;

/** A table panel of a unit whose rows are reloaded when the database state changes
 * (see {@link TableUtil#refresh(TableState[])}).
 */
public class TableState {
    /** The table panel. */
    protected final TablePanel tablePanel;

    /** Creates the state of a table panel. */
    public TableState(TablePanel tablePanel) {
        this.tablePanel = tablePanel;
    }

    /** Returns the table panel. */
    public TablePanel getTablePanel() {
        return tablePanel;
    }
}
