package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Static file helpers: listing by name pattern, copying files and directory trees.
 */
public final class FileTools {

	private FileTools() {
	}

	/**
	 * Lists the entries of a directory whose names match a regular expression as a whole.
	 *
	 * @param directory the directory
	 * @param regex the regular expression for the file name
	 * @return the matching entries, sorted by name; empty if the directory cannot be read
	 */
	public static File[] listMatching(File directory, String regex) {
		if (directory == null) {
			return new File[0];
		}
		Pattern pattern = Pattern.compile(regex);
		File[] files = directory.listFiles(f -> pattern.matcher(f.getName()).matches());
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * Copies a directory tree; existing files are replaced.
	 *
	 * @param sourceDir the source directory path
	 * @param targetDir the target directory path (created if missing)
	 * @throws IOException on copy errors
	 */
	public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
		Path source = new File(sourceDir).toPath();
		Path target = new File(targetDir).toPath();
		Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(target.resolve(source.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Copies a file into a directory under the same name; an existing file is replaced.
	 *
	 * @param file the file path
	 * @param directory the directory path (created if missing)
	 * @throws IOException on copy errors
	 */
	public static void copyToDirectory(String file, String directory) throws IOException {
		File source = new File(file);
		File dir = new File(directory);
		Files.createDirectories(dir.toPath());
		Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
	}

	/**
	 * Writes bytes to a file, replacing its contents; failures are logged.
	 *
	 * @param path the file path
	 * @param data the bytes
	 * @return true if the file has been written
	 */
	public static boolean write(String path, byte[] data) {
		try {
			FileUtil.write(path, data);
			return true;
		} catch (IOException e) {
			Logger.getLogger(FileTools.class.getName()).log(Level.WARNING, "Cannot write " + path, e);
			return false;
		}
	}
}
