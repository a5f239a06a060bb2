package com.lf.commons.installer;

import java.io.File;

/**
 * Locates the installation made by the install4j installer.<br><br>
 * An install4j launcher passes the installation directory in the system property
 * <code>install4j.appDir</code>; the installer leaves its log file there.
 */
public final class Installation {

	/** Name of the installer's log file in the installation directory */
	private static final String INSTALL_FILE = "install.log";

	private Installation() {
	}

	private static File getAppDir() {
		String dir = System.getProperty("install4j.appDir");
		return (dir == null || dir.isEmpty()) ? null : new File(dir);
	}

	/** @return true if the program was started from an install4j installation */
	public static boolean isAvailable() {
		File dir = getAppDir();
		return dir != null && dir.isDirectory();
	}

	/** @return the installer's log file in the installation directory, null if not installed */
	public static File getInstallFile() {
		return isAvailable() ? new File(getAppDir(), INSTALL_FILE) : null;
	}
}
