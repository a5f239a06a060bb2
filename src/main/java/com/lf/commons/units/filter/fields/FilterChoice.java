package com.lf.commons.units.filter.fields;

import com.lf.commons.swing.combo.DeviceSelection;

/** The entry of a filter selection that means "no filter".
 */
public class FilterChoice extends DeviceSelection {
    /** The "no filter" entry. */
    public static final FilterChoice ALL = new FilterChoice();

    private FilterChoice() {
        super("", "");
    }
}
