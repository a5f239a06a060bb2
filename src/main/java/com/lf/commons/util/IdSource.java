package com.lf.commons.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out serial numbers, unique within the running program.
 */
public final class IdSource {

	private static final AtomicInteger NEXT = new AtomicInteger(1);

	private IdSource() {
	}

	/**
	 * Returns the next serial number.
	 *
	 * @return a positive number not handed out before
	 */
	public static int nextId() {
		return NEXT.getAndIncrement();
	}
}
