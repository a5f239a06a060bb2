package com.lf.commons.tasks;

import java.util.concurrent.ThreadFactory;

/**
 * The program's periodic tasks (auto save, keep alive...); {@link PeriodicTasks} with other method names.
 */
public class PeriodicTaskManager extends PeriodicTasks {

	/**
	 * Creates the task list.
	 *
	 * @param threadFactory the factory of the scheduler's threads, or null for daemon threads
	 */
	public PeriodicTaskManager(ThreadFactory threadFactory) {
		super(threadFactory);
	}

	/** Same as {@link #schedule(String, PeriodicTask)}. */
	public void addTask(String key, PeriodicTask task) {
		schedule(key, task);
	}

	/** Same as {@link #get(String)}. */
	public PeriodicTask getTask(String key) {
		return get(key);
	}

	/** Same as {@link #contains(String)}. */
	public boolean hasTask(String key) {
		return contains(key);
	}

	/** Same as {@link #remove(String)}. */
	public void removeTask(String key) {
		remove(key);
	}
}
