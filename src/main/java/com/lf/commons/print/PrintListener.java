package com.lf.commons.print;

import com.lf.commons.jobs.JobListener;

/**
 * Another name for {@link JobListener}, used by the print and analysis jobs.
 */
public interface PrintListener extends JobListener {
}
