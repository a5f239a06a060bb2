package com.lf.battman.dbactions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is needed to dispatch keyboard actions
 *
 */
class CopyAction3 extends AbstractAction {
	final MeasurementTab owner;
	
	/**
	 * Creates a keyboard shortcut for this filter unit
	 * 
	 * @param res the owning tab
	 * @param label a shortcut description
	 */
	CopyAction3(MeasurementTab res, String label) {
		super(label);
		owner = res;
	}
	
	/**
	 * Dispatches the keyboard event: opens the copy editor of the selected rows
	 * 
	 * @param e an action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Copy"));
	}
}
