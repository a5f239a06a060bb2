package com.lf.commons.gui;

/**
 * Loads data when asked; meant to be called off the event dispatch thread.
 */
public interface DataLoader {

	/**
	 * Loads the data (blocks until done).
	 */
	void load();
}
