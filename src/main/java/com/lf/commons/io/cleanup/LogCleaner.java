package com.lf.commons.io.cleanup;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes files that are no longer needed, e.g. device log files after their import.
 */
public class LogCleaner {

	private final File[] files;

	/**
	 * Creates a cleaner.
	 *
	 * @param files the files to delete on {@link #cleanup()}
	 */
	public LogCleaner(File[] files) {
		this.files = files == null ? new File[0] : files.clone();
	}

	/**
	 * Deletes the files; missing files are skipped, failures are logged.
	 *
	 * @return the number of deleted files
	 */
	public int cleanup() {
		int deleted = 0;
		for (File f : files) {
			if (f != null && f.isFile()) {
				if (f.delete()) {
					deleted++;
				} else {
					Logger.getLogger(LogCleaner.class.getName()).log(Level.WARNING, "Cannot delete " + f);
				}
			}
		}
		return deleted;
	}
}
