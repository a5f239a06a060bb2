package com.lf.commons.installer;

/**
 * Tells whether the program runs from an installation (rather than from a development build).<br><br>
 */
public final class InstallerInfo {

	private InstallerInfo() {
	}

	/** @return true if the program was started from an install4j installation */
	public static boolean isInstalled() {
		return Installation.isAvailable();
	}
}
