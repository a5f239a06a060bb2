package com.lf.battman.battery2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the buttons of the measurement form whenever one of its value fields changes
 * (the save button is enabled only for valid values).
 */
class FieldChangeListener implements DocumentListener {
    
    final MeasurementEditor owner; 
    
    FieldChangeListener(MeasurementEditor owner) {
        
        this.owner = owner; 
        
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.updateButtons();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.updateButtons();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.updateButtons();
    }
    
}
