package com.lf.commons.jobs;

import com.lf.commons.print.PrintSettings;

/**
 * Receives the life cycle events of a background job ({@link PrintSettings}).
 * All methods have empty defaults; events are delivered on the event dispatch thread.
 */
public interface JobListener {

	/**
	 * Called when the job has been started.
	 */
	default void jobStarted(PrintSettings job) {
	}

	/**
	 * Called when the job reports a new status (see {@link PrintSettings#setStatus(int, String)}).
	 */
	default void jobStateChanged(PrintSettings job) {
	}

	/**
	 * Called when the job's work has ended, successfully or not.
	 */
	default void jobFinished(PrintSettings job) {
	}

	/**
	 * Called last, after {@link #jobFinished(PrintSettings)}, when the job is gone.
	 */
	default void jobTerminated(PrintSettings job) {
	}
}
