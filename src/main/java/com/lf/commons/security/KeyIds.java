package com.lf.commons.security;

import java.util.Locale;

/**
 * Formats OpenPGP key IDs.<br><br>
 */
public final class KeyIds {

	private KeyIds() {
	}

	/**
	 * Formats a 64-bit OpenPGP key ID as 16 upper-case hexadecimal digits.<br><br>
	 *
	 * @param keyId the key ID
	 * @return the formatted ID, e.g. "9FAB389E6C5442E9"
	 */
	public static String format(long keyId) {
		return String.format(Locale.ROOT, "%016X", keyId);
	}
}
