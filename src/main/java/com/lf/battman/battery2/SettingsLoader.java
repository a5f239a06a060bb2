/*
 * Runnable that restores the measurement editor's bay, program and status combos from the MXDVBAY,
 * MXPROGRAM and MXSTATUS columns of the editor's result set.
 */
package com.lf.battman.battery2;

import com.lf.commons.gui.combo.ComboItems;
import com.lf.commons.swing.combo.DeviceSelection;

class SettingsLoader implements Runnable {
    
    final MeasurementEditor owner; 
    
    SettingsLoader(MeasurementEditor owner) {
        
        this.owner = owner; 
        
    }

    @Override
    public void run() {
        
        // One try covers all three lookups, so an exception on an earlier column stops the later
        // combos from being set, and the stack trace is printed.
        try {	
    		
    		// Select the stored bay, program and status 
    		String slot = owner.resultSet.getString("MXDVBAY"); 
    		// Each value is trimmed before lookup; a null column, or a key that matches no combo
    		// item, leaves that combo's selection unchanged.
    		if(slot != null) {
    			DeviceSelection slot_Selection = ComboItems.findByKey(owner.slotCombo, slot.trim()); 
    			if(slot_Selection != null) owner.slotCombo.setSelectedItem(slot_Selection);
    		}
    		
    		String program = owner.resultSet.getString("MXPROGRAM"); 
    		if(program != null) {
    			DeviceSelection pg_Selection = ComboItems.findByKey(owner.programCombo, program.trim()); 
    			if(pg_Selection != null) owner.programCombo.setSelectedItem(pg_Selection);
    		}
    		
    		String status = owner.resultSet.getString("MXSTATUS"); 
    		if(status != null) {
    			DeviceSelection st_Selection = ComboItems.findByKey(owner.statusCombo, status.trim()); 
    			if(st_Selection != null) owner.statusCombo.setSelectedItem(st_Selection);
    		}
    		
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
        
    }
    
    
    
}
