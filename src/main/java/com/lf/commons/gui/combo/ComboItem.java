package com.lf.commons.gui.combo;

import com.lf.commons.swing.combo.DeviceSelection;

/** A combo box item (value and text); the same concept as {@link DeviceSelection}.
 */
public class ComboItem extends DeviceSelection {
    /** Creates an item.
     * @param value the value (key) of the item
     * @param text the text shown
     */
    public ComboItem(Object value, String text) {
        super(value, text);
    }
}
