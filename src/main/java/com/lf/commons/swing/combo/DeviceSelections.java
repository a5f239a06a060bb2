package com.lf.commons.swing.combo;

/** The combo box utility {@link ComboUtil} under another name.
 */
public class DeviceSelections extends ComboUtil {
    private DeviceSelections() {
    }
}
