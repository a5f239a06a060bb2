package com.lf.battman.dbactions;

import com.lf.battman.battery.BatteryLifecycle;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.gui.refresh.filter.FilterEntry;

/**
 * Refreshes the phases list
 *
 */
class ComboRefreshTask implements Runnable {
	final MyBatteryTab owner;
	
	/**
	 * Inits the task
	 * 
	 * @param res the owning tab
	 */
	ComboRefreshTask(MyBatteryTab res) {
		owner = res;		
	}

	/**
	 * Runs the task
	 */
	@Override
	public void run() {
		// The selection must be read before the combo is cleared, because it is gone afterwards.
		try {
			/* Get current selection */
			DeviceSelection key = (DeviceSelection)owner.lifecycleFilter.getField().getComboBox().getSelectedItem();
			
			/* Rebuild combo */
			owner.lifecycleFilter.getField().getComboBox().removeAllItems();
			owner.lifecycleFilter.getField().addEntry(FilterEntry.DEFAULT);
			// Phases are loaded for the key of the previous device selection, or for null when
			// nothing was selected.
			BatteryLifecycle.fillPhaseComboBox(owner.lifecycleFilter.getField().getComboBox(), key != null ? String.valueOf(key.getKey()) : null);
			// The default is selected explicitly only when there was no previous selection.
			if (key == null) owner.lifecycleFilter.getField().selectEntry(FilterEntry.DEFAULT);
		
			/* Notify change in data */
			owner.lifecycleFilter.getField().fireDataChanged();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
}
