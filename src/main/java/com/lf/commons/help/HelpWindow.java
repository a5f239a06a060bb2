package com.lf.commons.help;

import java.awt.Window;

/**
 * A window that shows help pages by their map IDs.<br><br>
 */
public interface HelpWindow {

	/** @return the window showing the help */
	Window getWindow();

	/** @return true if the window is shown */
	boolean isDisplayed();

	/**
	 * Shows or hides the window.<br><br>
	 *
	 * @param displayed true to show it
	 */
	void setDisplayed(boolean displayed);

	/**
	 * Selects a navigator tab (contents, index, search...).<br><br>
	 *
	 * @param index the index of the tab
	 */
	void selectTab(int index);

	/**
	 * Makes a map ID the current help page.<br><br>
	 *
	 * @param id the map ID
	 */
	void setCurrentID(String id);

	/**
	 * Shows a help page.<br><br>
	 *
	 * @param target the map ID or URL of the page
	 */
	void navigateTo(String target);
}
