package com.lf.commons.wizard.database;

import com.lf.commons.db.DatabaseInfo;

/** What the database wizard produced: the chosen connection and what to do with it.
 */
public class DatabaseWizardResult {

    /** The connection. */
    private final DatabaseInfo connection;
    /** Whether the connection is to be registered. */
    private final boolean connectionCreated;
    /** Whether to connect now. */
    private final boolean connectRequested;

    /** Creates a result.
     * @param connection the chosen connection or null
     * @param connectionCreated whether the connection is to be registered
     * @param connectRequested whether to connect now
     */
    public DatabaseWizardResult(DatabaseInfo connection, boolean connectionCreated, boolean connectRequested) {
        this.connection = connection;
        this.connectionCreated = connectionCreated;
        this.connectRequested = connectRequested;
    }

    /** Returns the chosen connection.
     * @return the connection or null
     */
    public DatabaseInfo getConnection() {
        return connection;
    }

    /** Tells whether the connection is to be registered (added to the connections if missing).
     * @return true if so
     */
    public boolean isConnectionCreated() {
        return connectionCreated;
    }

    /** Tells whether to connect to the database now.
     * @return true if so
     */
    public boolean isConnectRequested() {
        return connectRequested;
    }
}
