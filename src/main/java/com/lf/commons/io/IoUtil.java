package com.lf.commons.io;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;

/**
 * Static helpers for readers and streams.
 */
public final class IoUtil {

	private IoUtil() {
	}

	/**
	 * Reads all characters of a reader and closes it.
	 *
	 * @param reader the reader
	 * @return the characters read
	 * @throws IOException on read errors
	 */
	public static char[] readAll(Reader reader) throws IOException {
		try (Reader in = reader; CharArrayWriter out = new CharArrayWriter()) {
			char[] buffer = new char[8192];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toCharArray();
		}
	}
}
