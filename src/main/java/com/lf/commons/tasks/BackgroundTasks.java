package com.lf.commons.tasks;

/**
 * Runs submitted work in the background, one after another or in a pool.
 */
public interface BackgroundTasks {

	/**
	 * Queues work to be run in the background.
	 */
	void submit(Runnable work);

	/**
	 * Returns the number of queued or running works.
	 */
	int getTaskCount();
}
