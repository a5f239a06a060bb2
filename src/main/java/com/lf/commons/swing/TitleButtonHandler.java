package com.lf.commons.swing;

/**
 * Handles the buttons in the title bar of a docked window.
 */
public interface TitleButtonHandler {

	/**
	 * Returns the commands of the title buttons wanted (e.g. "Hide Window", "Help").
	 */
	default String[] getButtonNames() {
		return new String[0];
	}

	/**
	 * Receives the title buttons made for the names.
	 */
	default void setButtons(TitleButton[] buttons) {
	}

	/**
	 * Called when the title buttons are removed.
	 */
	default void clearButtons() {
	}

	/**
	 * Called when a title button has been clicked.
	 */
	default void onButtonClicked(TitleButton button) {
	}
}
