package com.lf.commons.gui;

import javax.swing.SwingUtilities;

/**
 * Work done in three steps: a first part on the event dispatch thread (e.g. showing a waiter),
 * after a delay the main part in a background thread (repeated as often as asked), and a final part on
 * the event dispatch thread.
 */
public class BackgroundTask {

	private final int repetitions;
	private final Runnable before;
	private final int delay;
	private final Runnable work;
	private final Runnable finalizer;
	private Thread thread = null;

	/**
	 * Creates a task.
	 *
	 * @param repetitions how often the main part runs
	 * @param before the first part, run on the event dispatch thread, may be null
	 * @param delay the delay in milliseconds between the first and the main part
	 * @param work the main part, run in a background thread, may be null
	 * @param finalizer the final part, run on the event dispatch thread, may be null
	 */
	protected BackgroundTask(int repetitions, Runnable before, int delay, Runnable work, Runnable finalizer) {
		this.repetitions = Math.max(1, repetitions);
		this.before = before;
		this.delay = Math.max(0, delay);
		this.work = work;
		this.finalizer = finalizer;
	}

	/**
	 * Creates a task; see the constructor.
	 */
	public static BackgroundTask create(int repetitions, Runnable before, int delay, Runnable work, Runnable finalizer) {
		return new BackgroundTask(repetitions, before, delay, work, finalizer);
	}

	/**
	 * Creates a task without delay.
	 */
	public static BackgroundTask create(int repetitions, Runnable before, Runnable work, Runnable finalizer) {
		return new BackgroundTask(repetitions, before, 0, work, finalizer);
	}

	/**
	 * Starts the task: when called on the event dispatch thread the first part runs at once.
	 */
	public synchronized void start() {
		if (thread != null) {
			return;
		}
		boolean onEdt = SwingUtilities.isEventDispatchThread();
		if (onEdt && before != null) {
			before.run();
		}
		thread = new Thread(() -> {
			try {
				if (!onEdt && before != null) {
					SwingUtilities.invokeAndWait(before);
				}
				if (delay > 0) {
					Thread.sleep(delay);
				}
				for (int i = 0; i < repetitions && work != null; i++) {
					work.run();
				}
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (finalizer != null) {
					SwingUtilities.invokeLater(finalizer);
				}
			}
		}, "BackgroundTask");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Waits until the main part has ended.
	 */
	public void waitFor() {
		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t != null) {
			try {
				t.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
