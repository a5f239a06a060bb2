package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static ZIP archive helpers.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * Extracts a ZIP archive into a directory. Entries that would land outside the
	 * directory are refused.
	 *
	 * @param zipFile the archive
	 * @param targetDir the directory (created if missing)
	 * @throws IOException on read or write errors
	 */
	public static void unzip(File zipFile, File targetDir) throws IOException {
		Path root = targetDir.toPath().toAbsolutePath().normalize();
		Files.createDirectories(root);
		try (InputStream fin = Files.newInputStream(zipFile.toPath()); ZipInputStream zin = new ZipInputStream(fin)) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				Path out = root.resolve(entry.getName()).normalize();
				if (!out.startsWith(root)) {
					throw new IOException("Bad entry in " + zipFile + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(out);
				} else {
					Files.createDirectories(out.getParent());
					Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
				}
				zin.closeEntry();
			}
		}
	}
}
