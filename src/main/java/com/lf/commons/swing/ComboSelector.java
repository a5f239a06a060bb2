package com.lf.commons.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** Type-ahead selection for a combo box: typing selects the first item whose text
 * starts with the letters typed (letters typed within a second add up).
 */
public class ComboSelector implements JComboBox.KeySelectionManager {
    protected String prefix = "";
    protected long lastKeyTime;

    /** Installs the type-ahead selection on a combo box.
     * @param combo the combo box
     */
    public ComboSelector(JComboBox<?> combo) {
        combo.setKeySelectionManager(this);
    }

    @Override
    public int selectionForKey(char key, ComboBoxModel<?> model) {
        long now = System.currentTimeMillis();
        prefix = (now - lastKeyTime < 1000 ? prefix : "") + Character.toLowerCase(key);
        lastKeyTime = now;
        int selected = -1;
        Object current = model.getSelectedItem();
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i) == current) selected = i;
        }
        int size = model.getSize();
        // a single letter typed again moves to the next match
        int start = prefix.length() == 1 ? selected + 1 : Math.max(selected, 0);
        for (int n = 0; n < size; n++) {
            int i = (start + n) % size;
            Object item = model.getElementAt(i);
            if (item != null && item.toString().toLowerCase().startsWith(prefix)) return i;
        }
        return -1;
    }
}
