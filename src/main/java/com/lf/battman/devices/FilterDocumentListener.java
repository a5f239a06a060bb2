/*
 * Reapplies the panel's filter whenever text is inserted into or removed from the filter field, so
 * the list follows each keystroke; attribute-only changes are ignored.
 */
package com.lf.battman.devices;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterDocumentListener implements DocumentListener {
    final FilterTabPanel panel;

    FilterDocumentListener(FilterTabPanel panel2) {
        this.panel = panel2;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.panel.applyFilter();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.panel.applyFilter();
    }
}
