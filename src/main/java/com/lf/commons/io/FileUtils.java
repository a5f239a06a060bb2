package com.lf.commons.io;

import java.io.File;
import java.io.IOException;

/**
 * Static file helpers; see also {@link FileUtil}.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Writes bytes to a file, replacing its contents.
	 *
	 * @param path the file path
	 * @param data the bytes
	 * @throws IOException on write errors
	 */
	public static void writeBytes(String path, byte[] data) throws IOException {
		FileUtil.write(path, data);
	}

	/**
	 * Lists the files (not directories) of a directory that a matcher accepts.
	 *
	 * @param directory the directory
	 * @param matcher the matcher (null: all files)
	 * @return the files, sorted by name; empty if the directory cannot be read
	 */
	public static File[] listFiles(File directory, FileMatcher matcher) {
		if (directory == null) {
			return new File[0];
		}
		File[] files = directory.listFiles(f -> f.isFile() && (matcher == null || matcher.accept(f)));
		if (files == null) {
			return new File[0];
		}
		java.util.Arrays.sort(files);
		return files;
	}
}
