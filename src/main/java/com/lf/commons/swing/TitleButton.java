package com.lf.commons.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A small button in the title bar of a docked window. Its command (and component name) is the button name.
 */
public class TitleButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a title button for a command; the text is a symbol of the command (or its first letter).
	 */
	public TitleButton(String command) {
		super(symbolOf(command));
		setActionCommand(command);
		setName(command);
		setToolTipText(command);
		setMargin(new Insets(0, 2, 0, 2));
		setFocusable(false);
		setPreferredSize(new Dimension(20, 16));
	}

	private static String symbolOf(String command) {
		switch (command) {
			case "Hide Window":
			case "Close":
				return "\u00D7";
			case "Help":
				return "?";
			case "Minimize":
				return "_";
			case "Maximize":
				return "\u25A1";
			default:
				return command.isEmpty() ? "?" : command.substring(0, 1);
		}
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
	 * Shows and enables (true) or hides the button.
	 */
	public void setActive(boolean active) {
		setVisible(active);
		setEnabled(active);
	}

	/**
	 * Same as {@link #setActive(boolean)}.
	 */
	public void setAvailable(boolean available) {
		setActive(available);
	}
}
