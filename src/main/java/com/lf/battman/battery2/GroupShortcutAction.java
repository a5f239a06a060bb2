/*
 * Swing action, named with the given text, that calls changeStatus('D') on its owning measurement
 * panel each time it fires.
 */
package com.lf.battman.battery2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GroupShortcutAction extends AbstractAction { 
	
	final MeasurementPanel owner; 
	
	GroupShortcutAction(MeasurementPanel owner, String tooltipText) {
		
		super(tooltipText); 
		this.owner = owner; 
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		owner.changeStatus('D');
		
	}
	
}
