package com.lf.commons.util;

import com.lf.commons.core.HelpBase;

/**
 * Static desktop helpers: the system browser and a status line of the running program.
 */
public final class DesktopUtil {

	private DesktopUtil() {
	}

	/**
	 * Opens an URL in the system browser; a help URL (javahelp:) in the help window.
	 *
	 * @param url the URL
	 * @return true if a browser was started
	 */
	public static boolean browse(String url) {
		if (url != null && url.startsWith("javahelp:") && HelpBase.getInstance() != null) {
			HelpBase.getInstance().showHelp(url);
			return true;
		}
		return ArrayUtils.openBrowser(url);
	}

	/**
	 * Returns a one-line status of the running program: memory use and threads.
	 *
	 * @param detailed whether to add the maximum memory and the processor count
	 * @return the status line
	 */
	public static String getStatusLine(boolean detailed) {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024L * 1024L;
		long used = (rt.totalMemory() - rt.freeMemory()) / mb;
		StringBuilder sb = new StringBuilder("memory=").append(used).append("/").append(rt.totalMemory() / mb).append(" MB");
		if (detailed) {
			sb.append(", max=").append(rt.maxMemory() / mb).append(" MB, cpus=").append(rt.availableProcessors());
		}
		sb.append(", threads=").append(Thread.activeCount());
		return sb.toString();
	}
}
