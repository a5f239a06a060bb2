package com.lf.commons.views.filter.fields;

import com.lf.commons.swing.combo.DeviceSelection;

/** The entry of a filter selection that means "no filter".
 */
public class FilterItem extends DeviceSelection {
    /** The "no filter" entry. */
    public static final FilterItem NONE = new FilterItem();

    private FilterItem() {
        super("", "");
    }
}
