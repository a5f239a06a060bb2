package com.lf.commons.db.local;

/**
 * Marks a {@link com.lf.commons.db.DatabaseRef} of a database running inside the application
 * (e.g. embedded Derby), whose engine the application starts and stops itself.
 */
public interface LocalDatabaseRef {
}
