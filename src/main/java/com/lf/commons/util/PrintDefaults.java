package com.lf.commons.util;

/**
 * Default print options.
 */
public final class PrintDefaults {

	private PrintDefaults() {
	}

	/**
	 * Returns the default page orientation: 1 = portrait, 2 = landscape.
	 */
	public static int getOrientation() {
		return 1;
	}
}
