package com.lf.commons.io;

/**
 * A described file filter by file name extensions for file choosers.
 */
public class ExtensionFilter extends FileTypeFilter {

	/**
	 * Creates a filter.
	 *
	 * @param description the text shown in file choosers
	 * @param extensions the extensions without dot
	 */
	public ExtensionFilter(String description, String[] extensions) {
		super(description, extensions, true);
	}
}
