package com.lf.commons.gui.refresh.filter;

import com.lf.commons.swing.combo.DeviceSelection;

/** The entry of a filter selection that means "no filter".
 */
public class FilterEntry extends DeviceSelection {
    /** The "no filter" entry. */
    public static final FilterEntry DEFAULT = new FilterEntry();

    private FilterEntry() {
        super("", "");
    }
}
