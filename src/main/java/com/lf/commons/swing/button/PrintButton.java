package com.lf.commons.swing.button;

import javax.swing.JButton;

/**
 * A tool bar button that prints; its action command tells how (e.g. "printPortrait" or "printLandscape").
 */
public class PrintButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a print button with the given action command.
	 */
	public PrintButton(String actionCommand) {
		super();
		setActionCommand(actionCommand);
	}
}
