package com.lf.commons.gui.combo;

import com.lf.commons.swing.combo.ComboUtil;

/** The combo box utility {@link ComboUtil} under another name.
 */
public class ComboFiller extends ComboUtil {
    private ComboFiller() {
    }

    /** Same as {@link ComboUtil#fillRowStates(javax.swing.JComboBox, String, int)}. */
    @SuppressWarnings("rawtypes")
    public static void fillStates(javax.swing.JComboBox combo, String selected, int mask) {
        fillRowStates(combo, selected, mask);
    }
}
