package com.lf.battman.devices;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Keyboard action "copy" of the device list and of the user list: opens a copy of the selected row.
 */
class CopyAction extends AbstractAction {

	final DeviceEditPanel devicePanel;
	final UserManagerPanel userPanel;

	/**
	 * Creates the copy shortcut of the device list.
	 * @param panel the device list
	 * @param label a shortcut description
	 */
	CopyAction(DeviceEditPanel panel, String label) {
		super(label);
		devicePanel = panel;
		userPanel = null;
	}

	/**
	 * Creates the copy shortcut of the user list.
	 * @param panel the user list
	 * @param label a shortcut description
	 */
	CopyAction(UserManagerPanel panel, String label) {
		super(label);
		devicePanel = null;
		userPanel = panel;
	}

	/**
	 * Dispatches the keyboard event.
	 * @param e an action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (devicePanel != null) {
			devicePanel.runToolbarAction("Copy");
		} else {
			userPanel.performAction("Copy");
		}
	}
}
