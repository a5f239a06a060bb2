package com.lf.battman.devices;

import com.lf.commons.gui.ModalDialog;
import com.lf.commons.table.TablePanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener of the device chooser: updates the OK button on each click and confirms on a double click.
 */
class ChooserSelectionListener extends MouseAdapter {

	final ModalDialog dialog;
	final TablePanel table;

	/**
	 * Creates the listener.
	 * @param dialog the chooser dialog
	 * @param table the device table
	 */
	ChooserSelectionListener(ModalDialog dialog, TablePanel table) {
		this.dialog = dialog;
		this.table = table;
	}

	/**
	 * Updates the OK button; a double click with OK enabled confirms the choice.
	 * @param evt the mouse event
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		DeviceEditPanel.updateOkButton(dialog, table);
		if (evt.getClickCount() == 2 && dialog.getOkButton().isEnabled()) {
			dialog.getOkButton().doClick();
		}
	}
}
