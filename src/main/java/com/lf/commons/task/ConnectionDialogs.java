package com.lf.commons.task;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.print.PrintSettings;

import java.awt.Component;

/**
 * Background jobs of the connection handling shown in a task dialog.
 */
public final class ConnectionDialogs {

	/** job status: the job failed */
	private static final int FAILED = 4;

	private ConnectionDialogs() {
	}

	/**
	 * creates the job that waits until the database of a connection description can be connected
	 * again: it tries to connect every interval seconds until it succeeds (status 2), the timeout
	 * passes (status 4) or it is cancelled.
	 *
	 * @param parent the parent of the task dialog, may be null
	 * @param helpId the help id of the task dialog
	 * @param info the connection description
	 * @param timeout the timeout in seconds
	 * @param cancelable if the user may cancel the job
	 * @param interval the seconds between two attempts (at least 1)
	 * @param modal if the task dialog is modal
	 * @return the job, not yet started
	 */
	public static PrintSettings createRetryDialog(Component parent, String helpId, DatabaseInfo info, int timeout,
			boolean cancelable, int interval, boolean modal) {
		final PrintSettings[] job = new PrintSettings[1];
		final Runnable work = () -> {
			final long end = System.currentTimeMillis() + Math.max(1, timeout) * 1000L;
			final AbstractDatabaseManager m = info.getManager();
			int attempt = 0;
			while (!job[0].isCancelled()) {
				attempt++;
				job[0].appendMessage("Connecting to " + info.getName("?") + " (attempt " + attempt + ")...");
				final DatabaseRef probe = m != null ? m.createDatabaseRef(info, false) : null;
				if (probe != null && probe.open(probe.getConnectionUrl()) != DatabaseRef.OPEN_FAILED) {
					probe.disconnect();
					job[0].appendMessage("Database " + info.getName("?") + " is reachable again");
					return;
				}
				final long left = end - System.currentTimeMillis();
				if (left <= 0) {
					job[0].setStatus(FAILED, "Database " + info.getName("?") + " could not be reached within " + timeout + " s");
					return;
				}
				job[0].setProgress(PrintSettings.computePercent(0, timeout * 1000L, timeout * 1000L - left));
				try {
					Thread.sleep(Math.min(left, Math.max(1, interval) * 1000L));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		};
		job[0] = new PrintSettings(work, "Reconnecting " + info.getName("?"), "Reconnect", "RetryConnect", 0, true, modal,
				timeout, true, null, cancelable, false, false, false, helpId, false);
		return job[0];
	}
}
