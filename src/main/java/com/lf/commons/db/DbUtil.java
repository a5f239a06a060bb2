package com.lf.commons.db;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Static database helpers: the SQL texts of {@link QueryDefinitions}, row states
 * (A = active, I = inactive, D = deleted; mask 1/2/4), queries, transactions, records and the SQL
 * builders of the table filter and search views.
 */
public final class DbUtil {

	/** row state mask: active */
	public static final int ROWSTATE_ACTIVE = 1;
	/** row state mask: inactive */
	public static final int ROWSTATE_INACTIVE = 2;
	/** row state mask: deleted (trash) */
	public static final int ROWSTATE_DELETED = 4;

	private DbUtil() {
	}

	// ------------------------------------------------------------------ SQL texts

	/**
	 * returns the SQL text with the given key from the {@link QueryDefinitions} of a class
	 * (or its superclasses), null if none. Placeholders are not expanded.
	 *
	 * @param cls the class carrying the definitions
	 * @param key the key (key, name or id of the definition)
	 * @param ref the database (not used for the lookup; placeholders are expanded by {@link DatabaseRef#prepare(String)})
	 */
	public static String getText(Class<?> cls, String key, DatabaseRef ref) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			final QueryDefinitions defs = c.getAnnotation(QueryDefinitions.class);
			if (defs != null) {
				final String s = find(defs.value(), key);
				if (s != null) {
					return s;
				}
				final String t = find(defs.queries(), key);
				if (t != null) {
					return t;
				}
			}
			final QueryDefinition single = c.getAnnotation(QueryDefinition.class);
			if (single != null) {
				final String s = find(new QueryDefinition[] {single}, key);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	private static String find(QueryDefinition[] defs, String key) {
		for (QueryDefinition d : defs) {
			if (key.equals(d.key()) || key.equals(d.name()) || key.equals(d.id())) {
				for (String s : new String[] {d.query(), d.sql(), d.statement(), d.text()}) {
					if (!s.isEmpty()) {
						return s;
					}
				}
				return "";
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ row states

	/**
	 * returns the SQL list of the row states in a mask, e.g. 3 gives <tt>('A','I')</tt>
	 */
	public static String getRowStateList(int mask) {
		final StringBuilder sb = new StringBuilder("(");
		if ((mask & ROWSTATE_ACTIVE) != 0) {
			sb.append("'A'");
		}
		if ((mask & ROWSTATE_INACTIVE) != 0) {
			sb.append(sb.length() > 1 ? "," : "").append("'I'");
		}
		if ((mask & ROWSTATE_DELETED) != 0) {
			sb.append(sb.length() > 1 ? "," : "").append("'D'");
		}
		if (sb.length() == 1) {
			sb.append("''");
		}
		return sb.append(')').toString();
	}

	/** same as {@link #getRowStateList(int)} */
	public static String toRowStates(int mask) {
		return getRowStateList(mask);
	}

	/** same as {@link #getRowStateList(int)} */
	public static String rowStates(int mask) {
		return getRowStateList(mask);
	}

	/** same as {@link #getRowStateList(int)} */
	public static String getRowStates(int mask) {
		return getRowStateList(mask);
	}

	/** same as {@link #getRowStateList(int)} */
	public static String rowStateList(int mask) {
		return getRowStateList(mask);
	}

	/** same as {@link #getRowStateList(int)} */
	public static String toRowStateList(int mask) {
		return getRowStateList(mask);
	}

	/**
	 * returns the mask of the row states in a text: each A, I, D adds 1, 2, 4
	 */
	public static int parseRowState(String states) {
		int mask = 0;
		if (states != null) {
			for (char c : states.toUpperCase().toCharArray()) {
				if (c == 'A') {
					mask |= ROWSTATE_ACTIVE;
				} else if (c == 'I') {
					mask |= ROWSTATE_INACTIVE;
				} else if (c == 'D') {
					mask |= ROWSTATE_DELETED;
				}
			}
		}
		return mask;
	}

	// ------------------------------------------------------------------ queries

	/**
	 * runs a query on a scrollable statement that is closed with the result set
	 *
	 * @param conn the connection
	 * @param sql the query
	 * @param concurrency ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
	 */
	public static ResultSet executeQuery(Connection conn, String sql, int concurrency) throws SQLException {
		final Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
		try {
			final ResultSet rs = st.executeQuery(sql);
			st.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			st.close();
			throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e.getErrorCode(), e);
		}
	}

	/** same as {@link #executeQuery(Connection, String, int)} */
	public static ResultSet query(Connection conn, String sql, int concurrency) throws SQLException {
		return executeQuery(conn, sql, concurrency);
	}

	/** same as {@link #executeQuery(Connection, String, int)} */
	public static ResultSet openResultSet(Connection conn, String sql, int concurrency) throws SQLException {
		return executeQuery(conn, sql, concurrency);
	}

	/** same as {@link #executeQuery(Connection, String, int)} */
	public static ResultSet openQuery(Connection conn, String sql, int concurrency) throws SQLException {
		return executeQuery(conn, sql, concurrency);
	}

	/**
	 * runs an SQL statement (DDL, insert, update, delete)
	 *
	 * @return true if it ran without error
	 */
	public static boolean execute(Connection conn, String sql) {
		try (Statement st = conn.createStatement()) {
			st.execute(sql);
			return true;
		} catch (SQLException e) {
			System.err.println("SQL failed: " + sql);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * closes a result set and its statement, ignoring errors
	 */
	public static void close(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			final Statement st = rs.getStatement();
			rs.close();
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			// ignored
		}
	}

	/** same as {@link #close(ResultSet)} */
	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	/**
	 * closes a result set, statement or connection, ignoring errors
	 */
	public static void closeQuietly(AutoCloseable c) {
		if (c instanceof ResultSet) {
			close((ResultSet) c);
			return;
		}
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * closes a connection, ignoring errors
	 */
	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	/**
	 * opens a JDBC connection
	 *
	 * @param url the JDBC URL
	 * @param props the JDBC properties (user, password, ...)
	 * @param driverClass the JDBC driver class to load first, may be null
	 * @param ref the database the connection is for (for the error text), may be null
	 */
	public static Connection openConnection(String url, Properties props, String driverClass, DatabaseRef ref) throws SQLException {
		if (driverClass != null) {
			try {
				Class.forName(driverClass);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driverClass, e);
			}
		}
		return DriverManager.getConnection(url, props == null ? new Properties() : props);
	}

	/**
	 * returns the auto-commit mode of a connection, true on error
	 */
	public static boolean getAutoCommit(Connection conn) {
		try {
			return conn.getAutoCommit();
		} catch (SQLException e) {
			return true;
		}
	}

	/**
	 * sets a Derby database property (SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY)
	 */
	public static void setDatabaseProperty(Connection conn, String key, String value) throws SQLException {
		try (CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
			cs.setString(1, key);
			cs.setString(2, value);
			cs.execute();
		}
	}

	// ------------------------------------------------------------------ transactions

	/**
	 * starts a transaction: switches auto-commit off
	 *
	 * @return the previous auto-commit mode, to hand to {@link #endTransaction(Connection, boolean, boolean)}
	 */
	public static boolean beginTransaction(Connection conn) {
		final boolean old = getAutoCommit(conn);
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return old;
	}

	/**
	 * ends a transaction: commits or rolls back, then restores the auto-commit mode
	 *
	 * @param conn the connection
	 * @param commit true to commit, false to roll back
	 * @param oldAutoCommit the mode returned by {@link #beginTransaction(Connection)}
	 */
	public static void endTransaction(Connection conn, boolean commit, boolean oldAutoCommit) {
		if (conn == null) {
			return;
		}
		try {
			if (!conn.getAutoCommit()) {
				if (commit) {
					conn.commit();
				} else {
					conn.rollback();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e2) {
				// ignored
			}
		} finally {
			try {
				conn.setAutoCommit(oldAutoCommit);
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	// ------------------------------------------------------------------ records

	/**
	 * reads the current row of a result set into a record: column label to value, BLOBs as
	 * byte[], CLOBs as String; the table name is taken from the metadata
	 */
	public static DbRecord readRecord(ResultSet rs, DatabaseRef ref) throws SQLException {
		final DbRecord rec = new DbRecord();
		rec.setConnector(ref);
		final ResultSetMetaData md = rs.getMetaData();
		final int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			Object v = rs.getObject(i);
			if (v instanceof Blob) {
				final Blob b = (Blob) v;
				v = b.getBytes(1, (int) b.length());
			} else if (v instanceof Clob) {
				final Clob c = (Clob) v;
				v = c.getSubString(1, (int) c.length());
			}
			rec.setValue(md.getColumnLabel(i), v);
		}
		try {
			final String table = md.getTableName(1);
			if (table != null && !table.isEmpty()) {
				rec.setTableName(table);
			}
		} catch (SQLException e) {
			// no table name
		}
		return rec;
	}

	/** same as {@link #readRecord(ResultSet, DatabaseRef)} */
	public static DbRecord readRow(ResultSet rs, DatabaseRef ref) throws SQLException {
		return readRecord(rs, ref);
	}

	/** same as {@link #readRecord(ResultSet, DatabaseRef)} */
	public static DbRecord toRecord(ResultSet rs, DatabaseRef ref) throws SQLException {
		return readRecord(rs, ref);
	}
}
