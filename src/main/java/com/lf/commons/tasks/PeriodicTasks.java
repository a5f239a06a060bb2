package com.lf.commons.tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link PeriodicTask}s, each under a key. Tasks scheduled before {@link #start()} run once started.
 */
public class PeriodicTasks {

	private final ThreadFactory threadFactory;
	private final Map<String, PeriodicTask> tasks = new ConcurrentHashMap<>();
	private final Map<String, ScheduledFuture<?>> futures = new ConcurrentHashMap<>();
	private ScheduledExecutorService scheduler = null;

	/**
	 * Creates the task list.
	 *
	 * @param threadFactory the factory of the scheduler's threads, or null for daemon threads
	 */
	public PeriodicTasks(ThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	/**
	 * Starts running the tasks.
	 */
	public synchronized void start() {
		if (scheduler != null) {
			return;
		}
		scheduler = Executors.newScheduledThreadPool(1, r -> {
			Thread thread = threadFactory != null ? threadFactory.newThread(r) : new Thread(r, "PeriodicTasks");
			thread.setDaemon(true);
			return thread;
		});
		for (Map.Entry<String, PeriodicTask> entry : tasks.entrySet()) {
			plan(entry.getKey(), entry.getValue());
		}
	}

	private synchronized void plan(String key, PeriodicTask task) {
		if (scheduler != null) {
			futures.put(key, scheduler.scheduleAtFixedRate(task::run, task.getInitialDelay(), task.getPeriod(), TimeUnit.SECONDS));
		}
	}

	/**
	 * Schedules a task under a key, replacing the task of that key.
	 */
	public void schedule(String key, PeriodicTask task) {
		remove(key);
		tasks.put(key, task);
		plan(key, task);
	}

	/**
	 * Returns true if a task is scheduled under the key.
	 */
	public boolean contains(String key) {
		return tasks.containsKey(key);
	}

	/**
	 * Returns the task of a key, or null.
	 */
	public PeriodicTask get(String key) {
		return tasks.get(key);
	}

	/**
	 * Stops and removes the task of a key.
	 */
	public synchronized void remove(String key) {
		tasks.remove(key);
		ScheduledFuture<?> future = futures.remove(key);
		if (future != null) {
			future.cancel(false);
		}
	}

	/**
	 * Returns the scheduled tasks.
	 */
	public PeriodicTask[] getTasks() {
		return tasks.values().toArray(new PeriodicTask[0]);
	}
}
