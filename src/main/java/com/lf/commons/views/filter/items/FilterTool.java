package com.lf.commons.views.filter.items;

import com.lf.commons.swing.combo.DeviceSelection;

/** The entry of a filter selection that means "no filter".
 */
public class FilterTool extends DeviceSelection {
    /** The "no filter" entry. */
    public static final FilterTool EMPTY_ENTRY = new FilterTool();

    private FilterTool() {
        super("", "");
    }
}
