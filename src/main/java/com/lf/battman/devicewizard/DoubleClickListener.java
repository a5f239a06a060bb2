/*
 * Mouse listener on each device table. Every click re-checks the selection through updateState. A
 * double click then presses Next if it is enabled, or else Finish if it is enabled.
 */
package com.lf.battman.devicewizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {

	final DeviceSelectionPanel panel;
	
	DoubleClickListener(DeviceSelectionPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void mouseClicked(MouseEvent evt) {
		panel.updateState();
		// user has double-clicked the device name
		if (evt.getClickCount() == 2) {
			// continue wizard
			if (panel.taskHandler.getNextButton().isEnabled())
				panel.taskHandler.getNextButton().doClick();
			else if (panel.taskHandler.getFinishButton().isEnabled())
				panel.taskHandler.getFinishButton().doClick();				
		}//if
	}//met
	
}//class DoubleClickListener
