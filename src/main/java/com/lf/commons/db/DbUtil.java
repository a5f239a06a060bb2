package com.lf.commons.db;

import com.lf.commons.config.Config;
import com.lf.commons.config.handler.ConfigDatabaseHandler;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.db.record.DeviceListener;
import com.lf.commons.gui.refresh.QueryFilter;
import com.lf.commons.table.ColumnDefinition;

import java.awt.Component;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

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

	/**
	 * Exactly two capital letters followed by ID, such as MXID; ID alone or MXXID do not match.
	 * Matching is case-sensitive, so labels are upper-cased before matching where their case may
	 * vary.
	 */
	private static final Pattern KEY_COLUMN = Pattern.compile("^[A-Z]{2}ID$");
	/**
	 * The two-letter prefix is followed by one of the key, row state or audit suffixes. For
	 * example, MXCHUSER matches and MXNAME does not.
	 */
	private static final Pattern STATE_COLUMN = Pattern.compile("^[A-Z]{2}(ID|ROWSTATE|CREATED|CRUSER|CHANGED|CHUSER)$");

	/**
	 * Static helpers only; no instances.
	 */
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
		// Walks from the class up to, but not including, Object. The first class with a match
		// wins, so subclass definitions override inherited ones.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			final QueryDefinitions defs = c.getAnnotation(QueryDefinitions.class);
			if (defs != null) {
				// Within one class the order is value(), then queries(), then a single
				// QueryDefinition. A class may carry both annotations.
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
			// The first definition in array order whose key, name or id equals the key wins. The
			// key must not be null.
			if (key.equals(d.key()) || key.equals(d.name()) || key.equals(d.id())) {
				// The first non-empty text of query, sql, statement and text is used. Annotation
				// members are never null, so isEmpty is always callable.
				for (String s : new String[] {d.query(), d.sql(), d.statement(), d.text()}) {
					if (!s.isEmpty()) {
						return s;
					}
				}
				// A matching definition whose texts are all empty returns "" rather than null.
				// getText then stops there and does not look at superclasses.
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
		// States always come in the order A, I, D. For example, mask 5 gives ('A','D'). Bits other
		// than 1, 2 and 4 are ignored.
		final StringBuilder sb = new StringBuilder("(");
		if ((mask & ROWSTATE_ACTIVE) != 0) {
			sb.append("'A'");
		}
		if ((mask & ROWSTATE_INACTIVE) != 0) {
			// A length above 1 means a state already follows the "(", so a comma is needed.
			sb.append(sb.length() > 1 ? "," : "").append("'I'");
		}
		if ((mask & ROWSTATE_DELETED) != 0) {
			sb.append(sb.length() > 1 ? "," : "").append("'D'");
		}
		// Only "(" was written, so no state bit was set. This keeps the IN list valid SQL; for
		// example, mask 0 or 8 gives ('').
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
			// Case is ignored, other characters are skipped, and repeats do nothing. For example,
			// "a,i" gives 3, and null or "" gives 0.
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
		// Scroll-insensitive, so callers may move the cursor back and forth.
		final Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
		try {
			final ResultSet rs = st.executeQuery(sql);
			// Set only after a successful executeQuery: the statement then closes with its result
			// set, so callers close only the result set. On failure no result set owns it, hence
			// the close below.
			st.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			st.close();
			// The SQL text is appended to the message. SQLState, error code and cause are kept.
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
			// The statement must be fetched before closing, because methods of a closed result set
			// throw.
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
		// A result set goes through close(ResultSet) so its statement is closed as well.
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
		// A null property set is replaced by an empty one. Loading the driver class first
		// registers older drivers with DriverManager.
		return DriverManager.getConnection(url, props == null ? new Properties() : props);
	}

	/**
	 * returns the auto-commit mode of a connection, true on error
	 */
	public static boolean getAutoCommit(Connection conn) {
		try {
			return conn.getAutoCommit();
		} catch (SQLException e) {
			// Falling back to true makes callers treat the connection as auto-committing.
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
		// Read before switching, so the caller can restore the earlier mode.
		final boolean old = getAutoCommit(conn);
		try {
			// If switching fails the error is only printed, and the connection may still be in
			// auto-commit mode.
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
			// In auto-commit mode every statement is already committed, so neither commit nor
			// rollback is called.
			if (!conn.getAutoCommit()) {
				if (commit) {
					conn.commit();
				} else {
					conn.rollback();
				}
			}
		} catch (SQLException e) {
			// After a failed commit a rollback is tried, so the transaction does not stay open.
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e2) {
				// ignored
			}
		} finally {
			try {
				// Runs even after failures, so the mode from beginTransaction is always restored.
				// A null connection returns before this.
				conn.setAutoCommit(oldAutoCommit);
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	// ------------------------------------------------------------------ large objects

	/** the large objects read of the current row of each result set (a LOB can be read only once per row) */
	private static final java.util.Map<ResultSet, Object[]> LOB_CACHE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	/**
	 * reads a BLOB / CLOB (or any) column of the current row: BLOBs as byte[], CLOBs as String.
	 * Large objects are remembered per result set and row, so that they can be read again (e.g. for
	 * the snapshots before and after an update); if the value was already consumed elsewhere, null is returned.
	 */
	public static Object readValue(ResultSet rs, int column) throws SQLException {
		final int type = rs.getMetaData().getColumnType(column);
		// Long binary and long character columns are treated like BLOB and CLOB too.
		final boolean lob = type == java.sql.Types.BLOB || type == java.sql.Types.CLOB || type == java.sql.Types.NCLOB
				|| type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.LONGVARCHAR;
		if (!lob) {
			return rs.getObject(column);
		}
		int row;
		try {
			row = rs.getRow();
		} catch (SQLException e) {
			// The row number is -1 when the driver cannot report it.
			row = -1;
		}
		Object[] entry = LOB_CACHE.get(rs);
		@SuppressWarnings("unchecked")
		java.util.Map<Integer, Object> values = entry != null && ((Integer) entry[0]).intValue() == row ? (java.util.Map<Integer, Object>) entry[1] : null;
		// containsKey rather than a null test, so a cached SQL NULL is also returned without
		// reading the column a second time.
		if (values != null && values.containsKey(Integer.valueOf(column))) {
			return values.get(Integer.valueOf(column));
		}
		Object v;
		try {
			v = rs.getObject(column);
			if (v instanceof Blob) {
				final Blob b = (Blob) v;
				// Blob and Clob positions start at 1; the whole object is read into memory.
				v = b.getBytes(1, (int) b.length());
			} else if (v instanceof Clob) {
				final Clob c = (Clob) v;
				v = c.getSubString(1, (int) c.length());
			}
		} catch (SQLException e) {
			// already read by the caller (Derby: XCL18)
			return null;
		}
		if (values == null) {
			values = new java.util.HashMap<>();
			// The map is weak on the result set, so an entry goes once its result set is no longer
			// reachable. It is synchronized because the map is shared by all callers.
			LOB_CACHE.put(rs, new Object[] {Integer.valueOf(row), values});
		}
		values.put(Integer.valueOf(column), v);
		return v;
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
			rec.setValue(md.getColumnLabel(i), readValue(rs, i));
		}
		try {
			// The table name comes from the first column only, and is set only when the driver
			// reports a non-empty one.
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

	/**
	 * returns the index of the key column of a result set: the first column named like MXID
	 * (two letters + ID), else 1
	 */
	private static int keyColumn(ResultSetMetaData md) throws SQLException {
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (KEY_COLUMN.matcher(md.getColumnLabel(i).toUpperCase(Locale.ROOT)).matches()) {
				return i;
			}
		}
		// With no key-like column, the first column is taken as the key.
		return 1;
	}

	/**
	 * returns the key (id) of the current row as text: its column named like MXID, else its first column
	 */
	public static String getRowKey(ResultSet rs, DatabaseRef ref) throws SQLException {
		return rs.getString(keyColumn(rs.getMetaData()));
	}

	/**
	 * returns the title of a database session: the connection name, marked if not connected
	 */
	public static String getSessionName(DatabaseRef ref) {
		if (ref == null) {
			return "";
		}
		final AbstractDatabaseManager m = ref.getManager();
		// The manager's display name is preferred; without a manager the connection name is used.
		final String name = m != null ? m.getDisplayName(ref) : ref.getConnectionName();
		return ref.isConnected() ? name : name + " [not connected]";
	}

	/**
	 * runs a query and returns its columns; <tt>%from%</tt> and <tt>%to%</tt> in the query are replaced
	 * by the date expressions
	 */
	public static ColumnDefinition[] queryColumns(Connection conn, DatabaseRef ref, String query, String startDateExpr, String endDateExpr) throws SQLException {
		// Placeholders of the database are expanded first, then every %from% and %to%. A null
		// expression leaves its marker in place.
		String sql = ref != null ? ref.prepare(query) : query;
		if (startDateExpr != null) {
			sql = sql.replace("%from%", startDateExpr);
		}
		if (endDateExpr != null) {
			sql = sql.replace("%to%", endDateExpr);
		}
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			final ResultSetMetaData md = rs.getMetaData();
			final ColumnDefinition[] cols = new ColumnDefinition[md.getColumnCount()];
			for (int i = 1; i <= cols.length; i++) {
				cols[i - 1] = new ColumnDefinition(md.getColumnLabel(i), md.getColumnName(i), true);
			}
			return cols;
		}
	}

	// ------------------------------------------------------------------ row state changes

	/**
	 * sets the row state of the selected rows of a table, with the change time and user, and
	 * writes the change log of each changed row
	 *
	 * @param conn the connection (in a transaction, see {@link #beginTransaction(Connection)})
	 * @param ref the database
	 * @param qualifiedTable the schema-qualified table name
	 * @param table the table name (for the change log)
	 * @param stateColumn the row state column, e.g. MXROWSTATE
	 * @param state the new state A, I or D
	 * @param where the where clause selecting the rows, e.g. "where MXID in (1,2)"
	 * @param changedColumn the change time column, e.g. MXCHANGED
	 * @param changed the change time
	 * @param changedByColumn the change user column, e.g. MXCHUSER
	 * @param user the user
	 * @param log writes the change log, may be null
	 * @return true if all rows were changed
	 */
	public static boolean updateRowState(Connection conn, DatabaseRef ref, String qualifiedTable, String table, String stateColumn, char state,
			String where, String changedColumn, java.util.Date changed, String changedByColumn, String user, ChangeLogWriter log) {
		// A null where clause selects the whole table. The clause must carry its own "where"
		// keyword.
		final String sql = "select * from " + qualifiedTable + " " + (where == null ? "" : where);
		try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = st.executeQuery(sql)) {
			final int key = keyColumn(rs.getMetaData());
			while (rs.next()) {
				// This snapshot is taken before any update call, and the one after updateRow
				// follows it on the same row. That is why readValue remembers large objects.
				final DbRecord before = RecordMapper.toRecord(rs, ref, null);
				rs.updateString(stateColumn, String.valueOf(state));
				if (changedColumn != null) {
					// With no change time given, the time is taken anew for each row, so rows may
					// differ slightly.
					rs.updateTimestamp(changedColumn, new java.sql.Timestamp((changed != null ? changed : new java.util.Date()).getTime()));
				}
				if (changedByColumn != null) {
					rs.updateString(changedByColumn, user);
				}
				rs.updateRow();
				if (log != null) {
					final DbRecord after = RecordMapper.toRecord(rs, ref, null);
					final Object k = rs.getObject(key);
					// The key is passed only when it is numeric. intValue keeps only the low 32
					// bits of a larger number.
					log.createUPDATEChangelog(ref, table, before, after, k instanceof Number ? Integer.valueOf(((Number) k).intValue()) : null);
				}
			}
			// True also when the where clause matched no rows.
			return true;
		} catch (SQLException e) {
			// Rows changed before the failure stay changed in the open transaction. The caller
			// decides with endTransaction whether to keep them.
			System.err.println("Row state not changed: " + sql + ": " + e.getMessage());
			return false;
		}
	}

	/** same as {@link #updateRowState} */
	public static boolean updateRows(Connection conn, DatabaseRef ref, String qualifiedTable, String table, String stateColumn, char state,
			String where, String changedColumn, java.util.Date changed, String changedByColumn, String user, ChangeLogWriter log) {
		return updateRowState(conn, ref, qualifiedTable, table, stateColumn, state, where, changedColumn, changed, changedByColumn, user, log);
	}

	/** same as {@link #updateRowState} */
	public static boolean changeRowState(Connection conn, DatabaseRef ref, String qualifiedTable, String table, String stateColumn, char state,
			String where, String changedColumn, java.util.Date changed, String changedByColumn, String user, ChangeLogWriter log) {
		return updateRowState(conn, ref, qualifiedTable, table, stateColumn, state, where, changedColumn, changed, changedByColumn, user, log);
	}

	// ------------------------------------------------------------------ form support

	/**
	 * copies the key, row state and audit columns (XXID, XXROWSTATE, XXCREATED, XXCRUSER, XXCHANGED,
	 * XXCHUSER) of the current row into the properties, as text; null values are removed
	 */
	public static void storeKeys(ResultSet rs, Properties props, DatabaseRef ref) throws SQLException {
		final ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			final String col = md.getColumnLabel(i).toUpperCase(Locale.ROOT);
			// Property keys are the upper-cased labels. A null value removes the key, so nothing
			// stays behind from an earlier row.
			if (STATE_COLUMN.matcher(col).matches()) {
				final String v = rs.getString(i);
				if (v == null) {
					props.remove(col);
				} else {
					props.setProperty(col, v);
				}
			}
		}
	}

	// ------------------------------------------------------------------ import

	/**
	 * inserts a record into an updatable result set (its id updater runs first) and informs the listener
	 *
	 * @param rows an updatable result set of the record's table
	 * @param record the record
	 * @param listener informed of the inserted row (e.g. to audit it), may be null
	 * @return true if inserted
	 */
	public static boolean writeRecord(ResultSet rows, DbRecord record, DeviceListener listener) {
		try {
			// The id updater runs before the insert row is filled, so a generated key is among the
			// columns written.
			if (record.getIdUpdater() != null) {
				record.getIdUpdater().process(record);
			}
			rows.moveToInsertRow();
			for (String col : record.getColumns()) {
				final Object v = record.get(col);
				if (v == null) {
					rows.updateNull(col);
				} else {
					rows.updateObject(col, v);
				}
			}
			rows.insertRow();
			rows.moveToCurrentRow();
			if (listener != null) {
				Integer key = null;
				for (String col : record.getColumns()) {
					if (KEY_COLUMN.matcher(col).matches()) {
						// The first key-like column found gives the key; the listener receives
						// null when there is none.
						key = record.get(col, Integer.class);
						break;
					}
				}
				listener.recordInserted(record.getDatabaseRef(), record.getTableName(), record, key);
			}
			return true;
		} catch (SQLException e) {
			System.err.println("Record not written: " + e.getMessage());
			return false;
		}
	}

	/**
	 * parses one line of a measurement log into a record. The line holds tab-separated fields:
	 * the connection (id or name), the table, then <tt>COLUMN=value</tt> pairs (\t, \n and \\ escaped
	 * in values; an empty value is NULL). The connection is resolved by the database manager the
	 * config hands out as handler.
	 *
	 * @throws IllegalArgumentException if the line is malformed or the connection is unknown
	 */
	public static DbRecord parseRecord(String line, Config config) {
		// The limit -1 keeps trailing empty fields, so a line ending in a tab has an empty last
		// field, which fails the COLUMN=value check below.
		final String[] f = line.split("\t", -1);
		if (f.length < 2) {
			throw new IllegalArgumentException("Malformed record line: " + line);
		}
		final AbstractDatabaseManager m = findManager(config);
		if (m == null) {
			throw new IllegalArgumentException("No database manager");
		}
		DatabaseRef ref = m.getDatabaseRef(f[0]);
		if (ref == null) {
			// by name: a connected one of that name is preferred
			for (DatabaseRef r : m.getDatabaseRefs()) {
				// Scanning goes on while no match is chosen yet or the chosen one is not
				// connected, so the first connected match wins; if none of the matches is
				// connected, the last one in the list is kept.
				if ((ref == null || !ref.isConnected()) && (f[0].equals(m.getDisplayName(r)) || f[0].equals(r.getConnectionName()))) {
					ref = r;
				}
			}
		}
		if (ref == null) {
			throw new IllegalArgumentException("Unknown connection: " + f[0]);
		}
		final DbRecord rec = new DbRecord();
		rec.setConnector(ref);
		final String table = f[1].trim().toUpperCase(Locale.ROOT);
		rec.setTableName(table);
		for (int i = 2; i < f.length; i++) {
			final int eq = f[i].indexOf('=');
			// Rejects both a missing '=' (index -1) and an empty column name (index 0). The value
			// may itself contain '=', since only the first one splits.
			if (eq < 1) {
				throw new IllegalArgumentException("Malformed field " + (i + 1) + " (no COLUMN=value): " + line);
			}
			final String v = unescape(f[i].substring(eq + 1));
			// Unescaping happens before the empty test, so an empty value always becomes NULL and
			// an empty string cannot be expressed.
			rec.setValue(f[i].substring(0, eq).trim(), v.isEmpty() ? null : v);
		}
		final String t = table;
		final String keyCol = primaryKey(ref, table);
		// A key is generated only when the table has exactly one primary key column and the line
		// gives no value for it. The updater runs later, in writeRecord.
		if (keyCol != null && !rec.contains(keyCol)) {
			final DatabaseRef r = ref;
			rec.setIdUpdater(x -> x.setValue(keyCol, Integer.valueOf(r.nextId(r.getSequenceName(t), t))));
		}
		// 1=0 selects no rows; the result set only supplies the table's columns for inserting.
		rec.setSelectSql("select * from " + ref.getTableName(table) + " where 1=0");
		return rec;
	}

	/**
	 * formats a record as one line that {@link #parseRecord(String, Config)} reads back: its connection (the
	 * database info id), its table, then <tt>COLUMN=value</tt> for each value (timestamps and numbers in their
	 * JDBC escape form, not locale-formatted; tab, line breaks and backslash escaped). Null values, binary
	 * values and the key column (XXID) are left out: the importing database hands out a new key.
	 */
	public static String formatRecord(DbRecord record) {
		// The connection is written as its database info id, which parseRecord tries first, before
		// display names.
		final StringBuilder sb = new StringBuilder(escape(record.getDatabaseRef().getDatabaseInfoId()));
		sb.append('\t').append(record.getTableName());
		for (String col : record.getColumns()) {
			final Object v = record.get(col);
			// The key column is left out so that parseRecord's id updater hands out a new key in
			// the importing database.
			if (v != null && !(v instanceof byte[]) && !KEY_COLUMN.matcher(col).matches()) {
				sb.append('\t').append(col).append('=').append(escape(String.valueOf(v)));
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		// Backslashes must be doubled first; otherwise the backslashes added for tab and line
		// breaks would be doubled too. For example, a tab becomes the two characters \t, and a\b
		// becomes a\\b.
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * returns the (single) primary key column of a table, null if unknown
	 */
	private static String primaryKey(DatabaseRef ref, String table) {
		final Connection c = ref.getConnection();
		if (c == null) {
			return null;
		}
		try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, ref.getTableSchema(table), table)) {
			String col = null;
			int n = 0;
			while (rs.next()) {
				col = rs.getString("COLUMN_NAME");
				n++;
			}
			// No primary key, or a key of several columns, gives null, and then no key is
			// generated.
			return n == 1 ? col : null;
		} catch (SQLException e) {
			return null;
		}
	}

	private static String unescape(String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			// A backslash at the very end is kept as it is. An unknown escape yields the character
			// itself, so \\ gives one backslash.
			if (c == '\\' && i + 1 < s.length()) {
				final char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * returns the database manager a config hands out (as ConfigDatabaseHandler or as handler itself)
	 */
	private static AbstractDatabaseManager findManager(Config config) {
		// A ConfigDatabaseHandler's manager is preferred; otherwise a manager registered directly
		// as handler is used.
		final ConfigDatabaseHandler h = config.getHandler(ConfigDatabaseHandler.class);
		if (h != null && h.getDatabaseManager() != null) {
			return h.getDatabaseManager();
		}
		return config.getHandler(AbstractDatabaseManager.class);
	}

	// ------------------------------------------------------------------ sessions and locks

	/**
	 * stores the database sessions of a session unit into a config, as read back by the
	 * database manager: <tt>prefix:param.count</tt>, <tt>prefix:param.i.connection</tt> (connection id)
	 * and <tt>prefix:param.i.connected</tt>
	 *
	 * @param prefix the key prefix
	 * @param config the config
	 * @param invoker the view holding the sessions (their parent)
	 * @param param the sub key
	 */
	public static void storeSessions(String prefix, Config config, Object invoker, String param) {
		final com.lf.commons.unit.session.Session[] sessions = com.lf.commons.unit.session.Session.sessionsOf(invoker);
		final DatabaseRef[] refs = new DatabaseRef[sessions.length];
		for (int i = 0; i < sessions.length; i++) {
			refs[i] = sessions[i].getConnector();
		}
		final String key = prefix + ":" + param;
		// Only sessions with a connection and an id are stored, so the indexes run without gaps
		// from 0 to count-1. For example, prefix main and param db give main:db.0.connection.
		int n = 0;
		for (DatabaseRef ref : refs) {
			final String id = ref != null ? ref.getDatabaseInfoId() : null;
			if (ref != null && id != null) {
				config.put(key + "." + n + ".connection", id);
				config.put(key + "." + n + ".connected", Boolean.valueOf(ref.isConnected()));
				n++;
			}
		}
		// The count is written even when it is 0.
		config.put(key + ".count", Integer.valueOf(n));
	}

	/**
	 * checks the lock file of an embedded database: if another process holds it, the user is asked
	 * whether to go on
	 *
	 * @param lockFile the lock file (e.g. db.lck of Derby)
	 * @param owner the owner of the question dialog
	 * @return true if the database may be started
	 */
	public static boolean obtainLock(File lockFile, Component owner) {
		if (lockFile == null || !lockFile.exists()) {
			return true;
		}
		boolean free;
		try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileChannel ch = raf.getChannel()) {
			// A null lock means another process holds the file. The lock is released at once
			// because this is only a probe.
			final FileLock lock = ch.tryLock();
			free = lock != null;
			if (lock != null) {
				lock.release();
			}
		} catch (OverlappingFileLockException e) {
			// held by this process
			free = true;
		} catch (java.io.IOException e) {
			// An I/O error counts as in use, so the user is asked.
			free = false;
		}
		if (free) {
			return true;
		}
		final int answer = JOptionPane.showConfirmDialog(owner,
				"The database " + lockFile.getParentFile().getName() + " seems to be in use by another program.\nStart it anyway?",
				"Database Locked", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Closing the dialog without an answer does not count as yes.
		return answer == JOptionPane.YES_OPTION;
	}

	// ------------------------------------------------------------------ filter SQL builders

	/**
	 * appends the condition of a selection (combo box) filter of a table filter view: the columns
	 * (or-ed) equal the selected value; nothing if the filter is not set
	 *
	 * @param filter the filter field
	 * @param sb the condition built so far
	 * @param op the operator joining it to the conditions before (and / or)
	 * @param quote true for text columns (values quoted), false for number columns
	 * @param columns the columns compared
	 */
	public static void appendSelectionFilter(QueryFilter filter, StringBuilder sb, String op, boolean quote, String[] columns) {
		// A null filter appends nothing.
		if (filter != null) {
			filter.appendConstraint(sb, op, quote, columns);
		}
	}

	/** same as {@link #appendSelectionFilter} */
	public static void appendFilter(QueryFilter filter, StringBuilder sb, String op, boolean quote, String[] columns) {
		appendSelectionFilter(filter, sb, op, quote, columns);
	}

	/** same as {@link #appendSelectionFilter} */
	public static void appendComboFilter(QueryFilter filter, StringBuilder sb, String op, boolean quote, String[] columns) {
		appendSelectionFilter(filter, sb, op, quote, columns);
	}

	/** same as {@link #appendSelectionFilter} */
	public static void addComboConstraint(QueryFilter filter, StringBuilder sb, String op, boolean quote, String[] columns) {
		appendSelectionFilter(filter, sb, op, quote, columns);
	}

	/**
	 * appends the condition of a text filter on list columns (e.g. space-separated categories)
	 */
	public static void addTextComboConstraint(QueryFilter filter, StringBuilder sb, String op, String[] columns) {
		appendSelectionFilter(filter, sb, op, true, columns);
	}

	/**
	 * appends the condition of a date filter: the columns lie in the selected days
	 */
	public static void appendDateFilter(QueryFilter filter, StringBuilder sb, String op, String[] columns) {
		appendSelectionFilter(filter, sb, op, false, columns);
	}

	/** same as {@link #appendDateFilter} */
	public static void appendDayFilter(QueryFilter filter, StringBuilder sb, String op, String[] columns) {
		appendDateFilter(filter, sb, op, columns);
	}

	/** same as {@link #appendDateFilter} */
	public static void addDateConstraint(QueryFilter filter, StringBuilder sb, String op, String[] columns) {
		appendDateFilter(filter, sb, op, columns);
	}

	// ------------------------------------------------------------------ search SQL builders

	private static void appendCondition(StringBuilder sb, String op, String condition) {
		if (sb.length() > 0) {
			// The first condition gets no operator. A blank or null operator means "or"; for
			// example, A with op "and" gives "A and B".
			sb.append(' ').append(op == null || op.trim().isEmpty() ? "or" : op.trim()).append(' ');
		}
		sb.append(condition);
	}

	/**
	 * appends a text search: one of the columns contains the text (case-insensitive)
	 *
	 * @param sb the condition built so far
	 * @param op the operator joining it to the conditions before (and / or)
	 * @param text the text searched
	 * @param columns the columns searched
	 */
	public static void appendTextSearch(StringBuilder sb, String op, String text, String[] columns) {
		// Quotes are doubled for the SQL literal; for example, O'Neil gives '%O''NEIL%'. % and _
		// in the text keep their LIKE meaning, and an empty text matches every non-null value.
		final String t = (text == null ? "" : text).replace("'", "''").toUpperCase(Locale.ROOT);
		final StringBuilder c = new StringBuilder("(");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				c.append(" or ");
			}
			c.append("upper(").append(columns[i]).append(") like '%").append(t).append("%'");
		}
		appendCondition(sb, op, c.append(')').toString());
	}

	/** same as {@link #appendTextSearch} */
	public static void appendTextCondition(StringBuilder sb, String op, String text, String[] columns) {
		appendTextSearch(sb, op, text, columns);
	}

	/** same as {@link #appendTextSearch} */
	public static void addTextSearch(StringBuilder sb, String op, String text, String[] columns) {
		appendTextSearch(sb, op, text, columns);
	}

	/**
	 * appends a number search: one of the columns equals the number
	 */
	public static void appendNumberSearch(StringBuilder sb, String op, int number, String[] columns) {
		final StringBuilder c = new StringBuilder("(");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				c.append(" or ");
			}
			// The number is written without quotes, so this suits numeric columns.
			c.append(columns[i]).append(" = ").append(number);
		}
		appendCondition(sb, op, c.append(')').toString());
	}

	/** same as {@link #appendNumberSearch} */
	public static void appendNumberCondition(StringBuilder sb, String op, int number, String[] columns) {
		appendNumberSearch(sb, op, number, columns);
	}

	/** same as {@link #appendNumberSearch} */
	public static void appendIdCondition(StringBuilder sb, String op, int number, String[] columns) {
		appendNumberSearch(sb, op, number, columns);
	}

	/** same as {@link #appendNumberSearch} */
	public static void addIdSearch(StringBuilder sb, String op, int number, String[] columns) {
		appendNumberSearch(sb, op, number, columns);
	}

	// ------------------------------------------------------------------ login

	/**
	 * creates the dialog asking for the user name and password of a database (it can be cancelled)
	 *
	 * @param owner the owner window, may be null
	 * @param title the title
	 * @param showUserName if the user name is shown
	 * @param userNameEditable if the user name can be edited
	 * @param passwordSaved if the password is stored (informational: the login dialog has no pre-checked
	 *        "save password" box)
	 * @param description the text above the fields
	 * @param showSavePassword if the "save password" box is shown
	 * @param location the location line (e.g. the server), may be null
	 */
	public static LoginDialog createLoginDialog(Component owner, String title, boolean showUserName, boolean userNameEditable,
			boolean passwordSaved, String description, boolean showSavePassword, String location) {
		return new LoginDialog(owner, title, showUserName, userNameEditable, true, description, showSavePassword, location);
	}
}
