package com.lf.commons.app;

import com.lf.commons.swing.StatusBar;

/**
 * A part of the application that reports to the user through a status bar.
 */
public interface Application {

	/**
	 * Returns the status bar of the application.<br><br>
	 * @return the status bar
	 */
	StatusBar getStatusBar();
}
