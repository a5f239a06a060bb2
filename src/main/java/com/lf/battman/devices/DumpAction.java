/*
 * Swing action, labelled with the given text, that asks the owning panel to change status with
 * code 'D'.
 */
package com.lf.battman.devices;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DumpAction extends AbstractAction {

	final UserManagerPanel owner;

	DumpAction(UserManagerPanel panel,String sid) {
		super(sid);
		owner=panel;
	}

	public void actionPerformed(ActionEvent evt) {
		owner.changeStatus('D');
	}

}
