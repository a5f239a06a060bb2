package com.lf.commons.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids for units (e.g. background jobs), unique within the running program.
 */
public final class UnitIdGenerator {

	private static final AtomicInteger NEXT = new AtomicInteger(1);

	private UnitIdGenerator() {
	}

	/**
	 * Returns the next unit id.
	 *
	 * @return a positive number not handed out before
	 */
	public static int next() {
		return NEXT.getAndIncrement();
	}
}
