package com.lf.commons.io;

import java.io.File;
import java.util.Locale;

/**
 * A file filter by file name extensions, usable in file choosers (directories are
 * accepted there so that the user can navigate) and as {@link FileMatcher}.
 */
public class FileTypeFilter extends javax.swing.filechooser.FileFilter implements FileMatcher {

	private final String description;
	private final String[] extensions;
	private final boolean acceptDirectories;

	/**
	 * Creates a filter for the given extensions, described as "*.ext1, *.ext2".
	 *
	 * @param extensions the extensions without dot, e.g. "csv"
	 */
	public FileTypeFilter(String[] extensions) {
		this(null, extensions, true);
	}

	/**
	 * Creates a filter.
	 *
	 * @param description the text shown in file choosers (null: the extension list)
	 * @param extensions the extensions without dot
	 * @param acceptDirectories whether directories are accepted
	 */
	protected FileTypeFilter(String description, String[] extensions, boolean acceptDirectories) {
		this.extensions = extensions == null ? new String[0] : extensions.clone();
		this.acceptDirectories = acceptDirectories;
		if (description != null) {
			this.description = description;
		} else {
			StringBuilder sb = new StringBuilder();
			for (String ext : this.extensions) {
				sb.append(sb.length() > 0 ? ", " : "").append("*.").append(ext);
			}
			this.description = sb.toString();
		}
	}

	/**
	 * Tells whether a file has one of the extensions (case-insensitive), or is an accepted directory.
	 *
	 * @param file the file
	 * @return true if accepted
	 */
	@Override
	public boolean accept(File file) {
		if (file == null) {
			return false;
		}
		if (file.isDirectory()) {
			return acceptDirectories;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions) {
			if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text shown in file choosers.
	 *
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the accepted extensions.
	 *
	 * @return the extensions without dot
	 */
	public String[] getExtensions() {
		return extensions.clone();
	}
}
