package com.lf.commons.swing;

import com.lf.commons.gui.BackgroundTask;

/**
 * A {@link BackgroundTask} started with {@link #execute()}.
 */
public class SwingTask extends BackgroundTask {

	private SwingTask(int repetitions, Runnable before, int delay, Runnable work, Runnable finalizer) {
		super(repetitions, before, delay, work, finalizer);
	}

	/**
	 * Creates a task; see {@link BackgroundTask#create(int, Runnable, int, Runnable, Runnable)}.
	 */
	public static SwingTask create(int repetitions, Runnable before, int delay, Runnable work, Runnable finalizer) {
		return new SwingTask(repetitions, before, delay, work, finalizer);
	}

	/** Same as {@link #start()}. */
	public void execute() {
		start();
	}

	/** Same as {@link #waitFor()}. */
	public void waitForCompletion() {
		waitFor();
	}
}
