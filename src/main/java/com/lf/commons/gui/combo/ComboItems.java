package com.lf.commons.gui.combo;

import com.lf.commons.swing.combo.ComboUtil;

/** The combo box utility {@link ComboUtil} under another name.
 */
public class ComboItems extends ComboUtil {
    private ComboItems() {
    }
}
