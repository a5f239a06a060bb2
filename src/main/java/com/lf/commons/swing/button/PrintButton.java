package com.lf.commons.swing.button;

import com.lf.commons.swing.buttons.DropDownButton;

/**
 * A tool bar button that prints; its action command tells how (e.g. "printPortrait" or "printLandscape").
 */
public class PrintButton extends DropDownButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a print button with the given action command.
	 */
	public PrintButton(String actionCommand) {
		super(null, null, null);
		setActionCommand(actionCommand);
	}
}
