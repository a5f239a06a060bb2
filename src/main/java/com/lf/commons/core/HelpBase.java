package com.lf.commons.core;

/**
 * Base of an application's help registry: maps help keys (e.g. COMMONS_HELP_ID_STATUS_DIALOG)
 * to help URLs of the form <code>javahelp://book?mapid=id</code> and shows help pages.<br><br>
 * This base knows no mappings and shows nothing; applications override both methods.
 */
public class HelpBase {

	private static volatile HelpBase instance;

	/**
	 * Creates the registry and makes it the one {@link #getInstance()} returns.<br><br>
	 */
	public HelpBase() {
		instance = this;
	}

	/**
	 * The registry created last.<br><br>
	 *
	 * @return the registry, null if none has been created
	 */
	public static HelpBase getInstance() {
		return instance;
	}

	/**
	 * The help URL of a help key.<br><br>
	 *
	 * @param helpId the help key
	 * @return the help URL, null if the key is unknown
	 */
	public String getHelpUrl(String helpId) {
		return null;
	}

	/**
	 * Shows the help page of a help key.<br><br>
	 *
	 * @param helpId the help key
	 */
	public void showHelp(String helpId) {
	}
}
