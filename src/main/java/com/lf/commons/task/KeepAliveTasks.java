package com.lf.commons.task;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tasks that keep a database connection alive: a PING of the host or a query.
 */
public final class KeepAliveTasks {

	private static final Logger LOG = Logger.getLogger(KeepAliveTasks.class.getName());

	private KeepAliveTasks() {
	}

	/**
	 * returns a task that pings a host
	 *
	 * @param host the host name
	 * @param timeout the timeout in milliseconds
	 */
	public static Runnable createPing(String host, int timeout) {
		return () -> {
			try {
				if (!InetAddress.getByName(host).isReachable(timeout)) {
					LOG.log(Level.FINE, "Keep alive: {0} not reachable", host);
				}
			} catch (java.io.IOException e) {
				LOG.log(Level.FINE, "Keep alive: ping failed for " + host, e);
			}
		};
	}

	/**
	 * returns a task that runs a query on the live connection of a connection description
	 *
	 * @param info the connection description
	 * @param query the query (placeholders expanded)
	 */
	public static Runnable createQuery(DatabaseInfo info, String query) {
		return () -> {
			final AbstractDatabaseManager m = info.getManager();
			final DatabaseRef ref = m != null ? m.getDatabaseRef(info.getId(null)) : null;
			if (ref == null || !ref.isConnected()) {
				return;
			}
			final Connection c = ref.getConnection(ref.getConnectionKey());
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
				while (rs.next()) {
					// read to the end
				}
			} catch (java.sql.SQLException e) {
				LOG.log(Level.FINE, "Keep alive query failed for " + info.getName("?"), e);
			} finally {
				ref.releaseConnection(c, ref.getConnectionKey());
			}
		};
	}
}
