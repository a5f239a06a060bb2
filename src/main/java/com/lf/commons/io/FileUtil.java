package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Static file helpers: writing, recursive deletion, path display and
 * checks of files against their download URLs.
 */
public final class FileUtil {

	private static final int TIMEOUT_MS = 10000;

	private FileUtil() {
	}

	/**
	 * Writes bytes to a file, replacing its contents; missing parent directories are created.
	 *
	 * @param path the file path
	 * @param data the bytes
	 * @throws IOException on write errors
	 */
	public static void write(String path, byte[] data) throws IOException {
		File file = new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			Files.createDirectories(parent.toPath());
		}
		Files.write(file.toPath(), data);
	}

	/**
	 * Deletes a file, or the contents of a directory recursively.
	 *
	 * @param file the file or directory (null or missing: nothing happens)
	 * @param includeSelf for a directory: whether to delete the directory itself too
	 * @return true if everything asked for was deleted
	 */
	public static boolean delete(File file, boolean includeSelf) {
		if (file == null || !file.exists()) {
			return true;
		}
		boolean ok = true;
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					ok &= delete(child, true);
				}
			}
			if (includeSelf) {
				ok &= file.delete();
			}
		} else {
			ok &= file.delete();
		}
		return ok;
	}

	/**
	 * Returns the canonical form of a file path (absolute, without "." and "..").
	 *
	 * @param file the file
	 * @return the normalized file
	 */
	public static File normalize(File file) {
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile().toPath().normalize().toFile();
		}
	}

	/**
	 * Returns a file path for display: absolute, normalized, with forward slashes.
	 *
	 * @param file the file
	 * @return the display path
	 */
	public static String toDisplayPath(File file) {
		if (file == null) {
			return "";
		}
		return file.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
	}

	/**
	 * Tells whether an URL can be reached (HTTP status below 400 for http URLs).
	 *
	 * @param url the URL
	 * @return true if reachable
	 */
	public static boolean isUrlAvailable(String url) {
		try {
			URLConnection con = open(url);
			try {
				if (con instanceof HttpURLConnection) {
					return ((HttpURLConnection) con).getResponseCode() < 400;
				}
				con.getInputStream().close();
				return true;
			} finally {
				if (con instanceof HttpURLConnection) {
					((HttpURLConnection) con).disconnect();
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tells whether a local file is at least as new as the resource at an URL.
	 * A missing file is never up to date; an URL without modification date is
	 * taken as not newer.
	 *
	 * @param url the URL of the original
	 * @param file the local copy
	 * @return true if the file exists and is not older than the URL's resource
	 */
	public static boolean isUpToDate(String url, File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		try {
			URLConnection con = open(url);
			try {
				long remote = con.getLastModified();
				return remote <= 0 || file.lastModified() >= remote;
			} finally {
				if (con instanceof HttpURLConnection) {
					((HttpURLConnection) con).disconnect();
				}
			}
		} catch (Exception e) {
			return true;
		}
	}

	private static URLConnection open(String url) throws IOException {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		if (con instanceof HttpURLConnection) {
			((HttpURLConnection) con).setRequestMethod("HEAD");
		}
		return con;
	}
}
