package com.lf.commons.laf;

/**
 * Access to the look and feel manager.
 */
public class LookAndFeels {

	private LookAndFeels() {
	}

	/**
	 * Returns the look and feel manager.<br><br>
	 * @return the manager
	 */
	public static LookAndFeelManager getManager() {
		return LookAndFeelManager.getInstance();
	}
}
