package com.lf.commons.laf;

/**
 * Is told the names of the look and feel and theme that the {@link LookAndFeelManager} applied.
 */
public interface LookAndFeelListener {

	/**
	 * Called after a look and feel was applied.<br><br>
	 * @param laf the class name of the look and feel
	 * @param theme the theme, or null
	 */
	void setLookAndFeelNames(String laf,String theme);
}
