package com.lf.commons.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileObject;

/**
 * Static stream helpers.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Reads the whole content of a (virtual) file.
	 *
	 * @param file the file object
	 * @return the bytes
	 * @throws IOException if the file is missing or cannot be read
	 */
	public static byte[] readBytes(FileObject file) throws IOException {
		if (file == null) {
			throw new IOException("No file");
		}
		try (InputStream in = file.getContent().getInputStream()) {
			return in.readAllBytes();
		}
	}
}
