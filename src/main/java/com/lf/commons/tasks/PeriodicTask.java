package com.lf.commons.tasks;

/**
 * Work that is run again and again after a period.
 */
public class PeriodicTask {

	private final Runnable work;
	private final String description;
	private final String name;
	private final int period;
	private final int delayPeriods;
	private final boolean runAtStart;
	private volatile long lastRun = 0L;
	private volatile int runs = 0;

	/**
	 * Creates a periodic task.
	 *
	 * @param work the work
	 * @param description a text describing the task
	 * @param name the name of the task
	 * @param period the period in seconds
	 * @param delayPeriods the number of periods before the first run
	 * @param runAtStart true to run the work once at once when scheduled
	 */
	public PeriodicTask(Runnable work, String description, String name, int period, int delayPeriods, boolean runAtStart) {
		this.work = work;
		this.description = description;
		this.name = name;
		this.period = Math.max(1, period);
		this.delayPeriods = Math.max(0, delayPeriods);
		this.runAtStart = runAtStart;
	}

	/**
	 * Returns the period in seconds.
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Returns the delay of the first run in seconds.
	 */
	public int getInitialDelay() {
		return runAtStart ? 0 : period * delayPeriods;
	}

	/**
	 * Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the time of the last run (milliseconds), or 0.
	 */
	public long getLastRun() {
		return lastRun;
	}

	/**
	 * Returns the number of runs so far.
	 */
	public int getRuns() {
		return runs;
	}

	/**
	 * Runs the work once (errors are reported and do not stop later runs).
	 */
	public void run() {
		lastRun = System.currentTimeMillis();
		runs++;
		try {
			work.run();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
