package com.lf.commons.util;

/**
 * Static system helpers; see {@link ArrayUtils}.
 */
public final class SystemUtil {

	private SystemUtil() {
	}

	/**
	 * Opens an URL in the system browser.
	 *
	 * @param url the URL
	 * @return true if a browser was started
	 */
	public static boolean browse(String url) {
		return ArrayUtils.openBrowser(url);
	}

	/**
	 * Returns the name of the method that called this method.
	 *
	 * @param qualified whether to use the fully qualified class name
	 * @return "Class.method"
	 */
	public static String getCallerName(boolean qualified) {
		return ArrayUtils.callerName(qualified, 1);
	}
}
