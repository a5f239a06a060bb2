package com.lf.commons.tasks;

import java.util.function.Consumer;

import javax.swing.Icon;

/**
 * A task that runs in the background and ends with a status code
 * (2 = finished, 4 or 5 = failed, 6 = cancelled). Implemented by {@link com.lf.commons.print.PrintSettings}.
 */
public interface Task {

	/**
	 * Returns the icon shown for the task, or null.
	 */
	Icon getIcon();

	/**
	 * Returns the current status code of the task.
	 */
	int getStatus();

	/**
	 * Adds a listener called once, on the event dispatch thread, when the task has ended.
	 */
	void addFinishListener(Consumer<Task> listener);
}
