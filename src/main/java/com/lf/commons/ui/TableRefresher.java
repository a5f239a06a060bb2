package com.lf.commons.ui;

/** Reloads the rows of a table panel: call {@link #execute()} off the event thread;
 * the rows are in the table when it returns.
 */
public class TableRefresher {
    /** The load job. */
    protected final Runnable job;

    /** Creates a refresher running a load job. */
    public TableRefresher(Runnable job) {
        this.job = job;
    }

    /** Reloads the rows (blocks until they are shown). */
    public void execute() {
        job.run();
    }
}
