package com.lf.commons.io;

import java.util.Arrays;

/**
 * Static byte array search helpers.
 */
public final class ByteArrays {

	private ByteArrays() {
	}

	/**
	 * Returns the positions of all occurrences of a byte.
	 *
	 * @param data the bytes (null gives none)
	 * @param value the byte to look for
	 * @return the indices in ascending order
	 */
	public static int[] indicesOf(byte[] data, byte value) {
		if (data == null) {
			return new int[0];
		}
		int[] result = new int[data.length];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == value) {
				result[n++] = i;
			}
		}
		return Arrays.copyOf(result, n);
	}
}
