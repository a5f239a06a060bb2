package com.lf.commons.units.search;

import javax.swing.JCheckBox;

/** The search options of a search view under the names BatteryTypesTab uses.
 * As the last of the chain SearchPanel / SearchOptions / SearchUnit, one object
 * serves every name.
 */
public class DataStateBuilder extends SearchUnit {
    private static final long serialVersionUID = 1L;

    /** Same as {@link #addOption(String, boolean, String)}. */
    public JCheckBox addCheckBox(String text, boolean selected, String column) {
        return addOption(text, selected, column);
    }
}
