package com.lf.commons.task;

import com.lf.commons.tasks.PeriodicTask;

/**
 * Another name for {@link PeriodicTask}.
 */
public class ScheduledTask extends PeriodicTask {

	/**
	 * Creates a periodic task; see {@link PeriodicTask#PeriodicTask(Runnable, String, String, int, int, boolean)}.
	 */
	public ScheduledTask(Runnable work, String description, String name, int period, int delayPeriods, boolean runAtStart) {
		super(work, description, name, period, delayPeriods, runAtStart);
	}
}
