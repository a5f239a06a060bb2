package com.lf.commons.units.table;

import com.lf.commons.table.TablePanel;

/** A unit showing a table panel.
 */
public interface TableUnit {
    /** Returns the table panel of the unit. */
    TablePanel getTablePanel();
}
