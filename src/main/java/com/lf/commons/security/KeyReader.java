package com.lf.commons.security;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileObject;

/**
 * Reads key strings from random seed data (key material, seed files such as admin.random).<br><br>
 * Each seed byte becomes one character of a 62-letter alphabet, so equal seeds give equal keys.
 */
public final class KeyReader {

	private static final char[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private KeyReader() {
	}

	/**
	 * Reads a key string from the first bytes of a stream.<br><br>
	 *
	 * @param in the seed data
	 * @param length the number of characters (and seed bytes used)
	 * @return the key string
	 * @throws IOException if the stream holds fewer than <code>length</code> bytes
	 */
	public static String read(InputStream in, int length) throws IOException {
		byte[] seed = in.readNBytes(length);
		if (seed.length < length) {
			throw new IOException("Key seed too short: " + seed.length + " of " + length + " bytes");
		}
		StringBuilder key = new StringBuilder(length);
		for (byte b : seed) {
			key.append(ALPHABET[(b & 0xff) % ALPHABET.length]);
		}
		return key.toString();
	}

	/**
	 * Reads a key string from a seed file.<br><br>
	 *
	 * @param file the seed file
	 * @param length the number of characters
	 * @return the key string
	 * @throws IOException if the file cannot be read or is too short
	 */
	public static String readKey(FileObject file, int length) throws IOException {
		try (InputStream in = file.getContent().getInputStream()) {
			return read(in, length);
		}
	}
}
