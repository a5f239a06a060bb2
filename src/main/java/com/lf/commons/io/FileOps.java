package com.lf.commons.io;

import java.io.File;

/**
 * Static file operations; see {@link FileUtil}.
 */
public final class FileOps {

	private FileOps() {
	}

	/**
	 * Deletes a file, or the contents of a directory recursively.
	 *
	 * @param file the file or directory
	 * @param includeSelf for a directory: whether to delete the directory itself too
	 * @return true if everything asked for was deleted
	 */
	public static boolean delete(File file, boolean includeSelf) {
		return FileUtil.delete(file, includeSelf);
	}
}
