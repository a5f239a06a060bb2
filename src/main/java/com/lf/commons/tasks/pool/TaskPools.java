package com.lf.commons.tasks.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools for background tasks.
 */
public final class TaskPools {

	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "TaskPool-" + COUNT.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	private TaskPools() {
	}

	/**
	 * Returns the default pool: daemon threads, created as needed and reused.
	 */
	public static ExecutorService getDefault() {
		return DEFAULT;
	}
}
