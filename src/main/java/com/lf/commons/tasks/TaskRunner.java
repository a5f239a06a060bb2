package com.lf.commons.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lf.commons.app.Application;
import com.lf.commons.host.StatusHost;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.status.MessageType;

/**
 * Runs tasks in the background and shows their progress in its status bar, which also relays
 * the job events to its listeners. It keeps the tasks that are running.
 */
public class TaskRunner extends StatusHost implements Application {

	private final List<Task> tasks = new CopyOnWriteArrayList<>();

	/**
	 * Creates a task runner reporting to the given status bar.
	 */
	public TaskRunner(StatusBar notifier) {
		super(notifier);
	}

	/**
	 * Returns the status bar this runner reports to.
	 */
	@Override
	public StatusBar getStatusBar() {
		return getNotifier();
	}

	/**
	 * Starts a task (if not started yet) and follows it until it ends.
	 *
	 * @param task the task
	 * @param display a title (String) or an icon shown for it, may be null
	 * @param key a key naming the kind of task (e.g. for a dialog's stored state), may be null
	 * @param owner a component the task belongs to, may be null
	 * @return the task
	 */
	public Task start(Task task, Object display, String key, Object owner) {
		if (task == null) {
			return null;
		}
		if (!tasks.contains(task)) {
			tasks.add(task);
			task.addFinishListener(tasks::remove);
		}
		if (task instanceof PrintSettings) {
			PrintSettings job = (PrintSettings) task;
			if (getNotifier() != null) {
				job.addJobListener(getNotifier());
			}
			job.start(true);
		}
		else if (task instanceof Runnable) {
			Thread thread = new Thread(() -> {
				try {
					((Runnable) task).run();
				}
				finally {
					tasks.remove(task);
				}
			}, "Task-" + key);
			thread.setDaemon(true);
			thread.start();
		}
		return task;
	}

	/**
	 * Returns true while the task runs (the caller has to wait for it).
	 */
	public boolean isBlocking(Task task) {
		return isRunning(task);
	}

	/**
	 * Returns true while the task runs.
	 */
	public boolean isRunning(Task task) {
		if (task instanceof PrintSettings) {
			return !((PrintSettings) task).isComplete() && tasks.contains(task);
		}
		return tasks.contains(task);
	}

	/**
	 * Returns true if any task is running.
	 */
	public boolean hasRunningTasks() {
		for (Task task : tasks) {
			if (isRunning(task)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the running tasks.
	 */
	public Task[] getTasks() {
		List<Task> running = new ArrayList<>();
		for (Task task : tasks) {
			if (isRunning(task)) {
				running.add(task);
			}
		}
		return running.toArray(new Task[0]);
	}

	/**
	 * Requests every running task to stop.
	 */
	public void cancelAll() {
		for (Task task : tasks) {
			if (task instanceof PrintSettings) {
				((PrintSettings) task).cancel();
			}
		}
	}

	/**
	 * Shows a message in the status bar until the next one.
	 */
	public void showMessage(String text, MessageType type) {
		if (getNotifier() != null) {
			getNotifier().showMessage(text, type);
		}
	}

	/**
	 * Shows a message in the status bar for the given milliseconds.
	 */
	public void showMessage(String text, MessageType type, int millis) {
		if (getNotifier() != null) {
			getNotifier().showMessage(text, type, millis);
		}
	}
}
