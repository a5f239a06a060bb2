package com.lf.commons.core;

/**
 * Base of an application's help registry: maps help keys (e.g. COMMONS_HELP_ID_STATUS_DIALOG)
 * to help URLs of the form <code>javahelp://book?mapid=id</code> and shows help pages.<br><br>
 * This base knows no mappings and shows nothing; applications override both methods.
 */
public class HelpBase {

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
