package com.lf.commons.io;

/**
 * Static byte array search helpers; see {@link ByteArrays}.
 */
public final class ByteScanner {

	private ByteScanner() {
	}

	/**
	 * Returns the positions of all occurrences of a byte.
	 *
	 * @param data the bytes
	 * @param value the byte to look for
	 * @return the indices in ascending order
	 */
	public static int[] indexesOf(byte[] data, byte value) {
		return ByteArrays.indicesOf(data, value);
	}
}
