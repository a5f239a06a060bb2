package com.lf.commons.ui;

import com.lf.commons.gui.DataLoader;

/** Loads the rows of a table panel: call {@link #load()} off the event thread;
 * the rows are in the table when it returns.
 */
public class TableLoader implements DataLoader {
    /** The load job. */
    protected final Runnable job;

    /** Creates a loader running a load job. */
    public TableLoader(Runnable job) {
        this.job = job;
    }

    /** Loads the rows (blocks until they are shown). */
    @Override
    public void load() {
        job.run();
    }
}
