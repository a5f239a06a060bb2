package com.lf.commons.units.filter.items;

import com.lf.commons.swing.combo.DeviceSelection;

/** The entry of a filter selection that means "no filter".
 */
public class SpecialEntry extends DeviceSelection {
    /** The "no filter" entry. */
    public static final SpecialEntry NONE = new SpecialEntry();

    private SpecialEntry() {
        super("", "");
    }
}
