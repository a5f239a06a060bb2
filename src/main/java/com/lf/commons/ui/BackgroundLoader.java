package com.lf.commons.ui;

/**
 * A handle of data being loaded in the background.
 */
public interface BackgroundLoader {

	/**
	 * Waits until the loading has ended.
	 */
	void waitFor();
}
