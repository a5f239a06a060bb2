package com.lf.commons.io;

/**
 * A described file filter by file name extensions with a default extension
 * (the one appended to file names typed without extension).
 */
public class FileExtensionFilter extends FileTypeFilter {

	private final String defaultExtension;

	/**
	 * Creates a filter.
	 *
	 * @param extensions the extensions without dot
	 * @param description the text shown in file choosers
	 * @param acceptDirectories whether directories are accepted
	 * @param defaultExtension the default extension without dot
	 */
	public FileExtensionFilter(String[] extensions, String description, boolean acceptDirectories, String defaultExtension) {
		super(description, extensions, acceptDirectories);
		this.defaultExtension = defaultExtension;
	}

	/**
	 * Returns the default extension.
	 *
	 * @return the extension without dot
	 */
	public String getDefaultExtension() {
		return defaultExtension;
	}
}
