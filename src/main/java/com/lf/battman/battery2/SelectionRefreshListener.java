/*
 * Reacts to each list selection change by queuing owner.updateButtonStates() on the Swing event
 * thread through invokeLater. The update therefore runs after the current event finishes rather
 * than inside the selection callback.
 */
package com.lf.battman.battery2;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener implements ListSelectionListener {
    
    final MyBatteryPanel owner; 
    
    SelectionRefreshListener(MyBatteryPanel owner) {
        
        this.owner = owner; 
        
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        SwingUtilities.invokeLater(() -> owner.updateButtonStates());
    }
    
}
