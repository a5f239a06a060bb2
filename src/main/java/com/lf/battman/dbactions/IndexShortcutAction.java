package com.lf.battman.dbactions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is needed to dispatch keyboard actions
 *
 */
class IndexShortcutAction extends AbstractAction {
	final MeasurementTab owner;
	
	/**
	 * Creates a keyboard shortcut for this filter unit
	 * 
	 * @param res the owning tab
	 * @param label a shortcut description
	 */
	IndexShortcutAction(MeasurementTab res, String label) {
		super(label);
		owner = res;
	}
	
	/**
	 * Dispatches the keyboard event
	 * 
	 * @param e an action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Always calls changeState with 'D' on the owning measurement tab. The label only names
		// the shortcut.
		owner.changeState('D');
	}
}
