package com.lf.battman.dbactions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is needed to dispatch keyboard actions
 *
 */
class TableShortcutAction extends AbstractAction {
	final OrganizationTab owner;
	
	/**
	 * Creates a keyboard shortcut for this filter unit
	 * 
	 * @param res the owning tab
	 * @param label a shortcut description
	 */
	TableShortcutAction(OrganizationTab res, String label) {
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
		// Always passes 'D' to changeRowState of the owning organization tab. The label is
		// descriptive only.
		owner.changeRowState('D');
	}
}
