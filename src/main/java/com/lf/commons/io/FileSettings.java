package com.lf.commons.io;

/**
 * Program-wide file display settings (one instance).
 */
public final class FileSettings {

	private static final FileSettings INSTANCE = new FileSettings();

	private volatile boolean showFiles = true;

	private FileSettings() {
	}

	/**
	 * Returns the settings.
	 *
	 * @return the one instance
	 */
	public static FileSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets whether file views show files (true) or directories only (false).
	 *
	 * @param showFiles the setting
	 */
	public void setShowFiles(boolean showFiles) {
		this.showFiles = showFiles;
	}

	/**
	 * Tells whether file views show files.
	 *
	 * @return the setting (default true)
	 */
	public boolean isShowFiles() {
		return showFiles;
	}
}
