package com.lf.commons.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A small button in the title bar of a docked window. Its command is the button name; it is shown
 * only when active.
 */
public class TitleButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a title button for a command; the text is the command's first letter.
	 */
	public TitleButton(String command) {
		super(command.isEmpty() ? "?" : command.substring(0, 1));
		setActionCommand(command);
		setName("titleButton" + command.replace(" ", ""));
		setToolTipText(command);
		setMargin(new Insets(0, 2, 0, 2));
		setFocusable(false);
		setPreferredSize(new Dimension(20, 16));
		setVisible(false);
	}

	/**
	 * Returns the button with the given command, or null.
	 */
	public static TitleButton find(TitleButton[] buttons, String command) {
		if (buttons != null) {
			for (TitleButton button : buttons) {
				if (button != null && button.getCommand().equals(command)) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the command of the button.
	 */
	public String getCommand() {
		return getActionCommand();
	}

	/**
	 * Shows (true) or hides the button.
	 */
	public void setActive(boolean active) {
		setVisible(active);
		setEnabled(active);
	}
}
