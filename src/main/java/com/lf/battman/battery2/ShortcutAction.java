/*
 * Swing action, named with the given text, that calls changeLifecycleStatus('D') on its owning
 * battery panel each time it fires.
 */
package com.lf.battman.battery2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShortcutAction extends AbstractAction { 
	
	final MyBatteryPanel owner; 
	
	ShortcutAction(MyBatteryPanel owner, String tooltipText) {
		
		super(tooltipText); 
		this.owner = owner; 
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		owner.changeLifecycleStatus('D');
		
	}
	
}
