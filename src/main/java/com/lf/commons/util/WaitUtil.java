package com.lf.commons.util;

import java.util.function.Predicate;

/**
 * Waits for a condition by polling.
 */
public final class WaitUtil {

	private static final long POLL_MS = 100;

	private WaitUtil() {
	}

	/**
	 * Waits until a condition on a subject holds or the time is up.
	 *
	 * @param timeoutMillis the longest time to wait
	 * @param subject the object the condition looks at
	 * @param condition the condition
	 * @return true if the condition holds, false on timeout or interruption
	 */
	public static <T> boolean waitUntil(long timeoutMillis, T subject, Predicate<T> condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.test(subject)) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
