package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Row snapshots for the change log and the change log itself.
 * <p>
 * A snapshot ({@link #toRecord(ResultSet, DatabaseRef, List)} and its other spellings) holds the
 * current row of a result set; binary columns are held as a short description (size and SHA-1,
 * see {@link #describeBlob(byte[])}), and the given (column, value) pairs replace the values read
 * (callers hand in blob descriptions this way).
 * <p>
 * The change log is the table <tt>SYSCHANGELOG</tt> of the system schema (the schema of
 * SYSSCHEMAPROP), created with its sequence on first use if the schema does not have it. Its columns
 * carry the prefix given to the log methods (<tt>CH</tt>):
 * <pre>
 * CHID      INTEGER PRIMARY KEY (sequence SEQ_SYSCHANGELOG)
 * CHTABLE   VARCHAR(128)  table of the changed row
 * CHACTION  CHAR(1)       I = insert, U = update, D = delete
 * CHROWID   INTEGER       key of the changed row, may be NULL
 * CHOLD     CLOB          values before (update: changed columns only; delete: all), one COL=value per line
 * CHNEW     CLOB          values after (update: changed columns only; insert: all)
 * CHCREATED TIMESTAMP     time of the change
 * CHCRUSER  VARCHAR(128)  user who made the change
 * </pre>
 */
public final class RecordMapper {

	/** name of the change-log table */
	public static final String CHANGELOG_TABLE = "SYSCHANGELOG";
	/** a table whose schema is the system schema */
	private static final String SYSTEM_TABLE = "SYSSCHEMAPROP";

	private RecordMapper() {
	}

	// ------------------------------------------------------------------ snapshots

	/**
	 * takes a snapshot of the current row of a result set
	 *
	 * @param rs the result set positioned on a row (or on the insert row)
	 * @param ref the database
	 * @param replacements (column, value) pairs that replace the values read, may be null
	 */
	public static DbRecord toRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return fill(new DbRecord(), rs, ref, replacements);
	}

	/**
	 * fills a record with a snapshot of the current row, see {@link #toRecord(ResultSet, DatabaseRef, List)}
	 */
	public static <R extends DbRecord> R fill(R rec, ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		rec.setConnector(ref);
		final Map<String, Object> repl = new HashMap<>();
		if (replacements != null) {
			for (Pair<String, ?> p : replacements) {
				if (p != null && p.getLeft() != null) {
					repl.put(p.getLeft().toUpperCase(Locale.ROOT), p.getRight());
				}
			}
		}
		final ResultSetMetaData md = rs.getMetaData();
		final int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			final String col = md.getColumnLabel(i).toUpperCase(Locale.ROOT);
			if (repl.containsKey(col)) {
				rec.setValue(col, repl.remove(col));
				continue;
			}
			Object v = DbUtil.readValue(rs, i);
			if (v instanceof byte[]) {
				v = describeBlob((byte[]) v);
			}
			rec.setValue(col, v);
		}
		for (Map.Entry<String, Object> e : repl.entrySet()) {
			rec.setValue(e.getKey(), e.getValue());
		}
		try {
			final String t = md.getTableName(1);
			if (t != null && !t.isEmpty()) {
				rec.setTableName(t);
			}
		} catch (SQLException e) {
			// no table name
		}
		return rec;
	}

	/** same as {@link #toRecord(ResultSet, DatabaseRef, List)} */
	public static DbRecord createRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return toRecord(rs, ref, replacements);
	}

	/** same as {@link #toRecord(ResultSet, DatabaseRef, List)} */
	public static DbRecord readRecord(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return toRecord(rs, ref, replacements);
	}

	/** same as {@link #toRecord(ResultSet, DatabaseRef, List)} */
	public static DbRecord fromResultSet(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return toRecord(rs, ref, replacements);
	}

	/** same as {@link #toRecord(ResultSet, DatabaseRef, List)} */
	public static DbRecord capture(ResultSet rs, DatabaseRef ref, List<? extends Pair<String, ?>> replacements) throws SQLException {
		return toRecord(rs, ref, replacements);
	}

	// ------------------------------------------------------------------ value descriptions

	/**
	 * describes binary data for the change log: <tt>BLOB[size,sha1]</tt>, null for null
	 */
	public static String describeBlob(byte[] data) {
		if (data == null) {
			return null;
		}
		return "BLOB[" + data.length + "," + hash(data) + "]";
	}

	/**
	 * returns the SHA-1 of binary data as hex, null for null
	 */
	public static String hash(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			final byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
			final StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(java.util.Arrays.hashCode(data));
		}
	}

	/** same as {@link #describeBlob(byte[])} */
	public static String blobValue(byte[] data) {
		return describeBlob(data);
	}

	/** same as {@link #describeBlob(byte[])} */
	public static String toBlobValue(byte[] data) {
		return describeBlob(data);
	}

	/** same as {@link #describeBlob(byte[])} */
	public static String encodeBinary(byte[] data) {
		return describeBlob(data);
	}

	/** same as {@link #describeBlob(byte[])} */
	public static String wrapBlob(byte[] data) {
		return describeBlob(data);
	}

	/** same as {@link #describeBlob(byte[])} */
	public static String wrapBytes(byte[] data) {
		return describeBlob(data);
	}

	/**
	 * returns the change-log value of a (character large object) text: the text itself
	 */
	public static Object toValue(String text) {
		return text;
	}

	// ------------------------------------------------------------------ change log

	/**
	 * logs an inserted row
	 *
	 * @param ref the database
	 * @param table the table
	 * @param record the row inserted
	 * @param key the row key, may be null
	 * @param prefix the column prefix of the change-log table ("CH")
	 * @return true if logged
	 */
	public static boolean logInsert(DatabaseRef ref, String table, DbRecord record, Integer key, String prefix) {
		return write(ref, table, "I", key, null, encode(record, null), prefix);
	}

	/**
	 * logs an updated row; only the changed columns are stored. Nothing is written if nothing changed.
	 *
	 * @return true if logged (or nothing changed)
	 */
	public static boolean logUpdate(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord newRecord, Integer key, String prefix) {
		final StringBuilder o = new StringBuilder();
		final StringBuilder n = new StringBuilder();
		if (newRecord != null) {
			for (String col : newRecord.getColumns()) {
				final Object nv = newRecord.get(col);
				final Object ov = oldRecord != null ? oldRecord.get(col) : null;
				if (!Objects.equals(text(ov), text(nv))) {
					line(o, col, ov);
					line(n, col, nv);
				}
			}
		}
		if (oldRecord != null) {
			for (String col : oldRecord.getColumns()) {
				if (newRecord == null || !newRecord.contains(col)) {
					line(o, col, oldRecord.get(col));
				}
			}
		}
		if (o.length() == 0 && n.length() == 0) {
			return true;
		}
		return write(ref, table, "U", key, o.toString(), n.toString(), prefix);
	}

	/**
	 * logs a deleted row
	 *
	 * @return true if logged
	 */
	public static boolean logDelete(DatabaseRef ref, String table, DbRecord record, Integer key, String prefix) {
		return write(ref, table, "D", key, encode(record, null), null, prefix);
	}

	/**
	 * encodes the values of a record, one <tt>COL=value</tt> per line (line breaks escaped)
	 */
	public static String encode(DbRecord record, String[] columns) {
		if (record == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (String col : columns != null ? java.util.Arrays.asList(columns) : record.getColumns()) {
			line(sb, col, record.get(col));
		}
		return sb.toString();
	}

	private static void line(StringBuilder sb, String col, Object v) {
		sb.append(col).append('=');
		final String t = text(v);
		if (t != null) {
			sb.append(t.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r"));
		}
		sb.append('\n');
	}

	private static String text(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof byte[]) {
			return describeBlob((byte[]) v);
		}
		if (v instanceof char[]) {
			return new String((char[]) v);
		}
		return v.toString();
	}

	private static boolean write(DatabaseRef ref, String table, String action, Integer key, String oldValues, String newValues, String prefix) {
		if (ref == null || !ref.isConnected()) {
			return false;
		}
		final String p = prefix == null ? "CH" : prefix;
		Connection c = null;
		try {
			c = ref.getConnection(ref.getConnectionKey());
			try {
				insert(ref, c, table, action, key, oldValues, newValues, p);
			} catch (SQLException e) {
				if (!createTable(ref, c, p)) {
					throw e;
				}
				insert(ref, c, table, action, key, oldValues, newValues, p);
			}
			return true;
		} catch (SQLException | RuntimeException e) {
			System.err.println("Change log not written for " + table + ": " + e.getMessage());
			return false;
		} finally {
			if (c != null) {
				ref.releaseConnection(c, ref.getConnectionKey());
			}
		}
	}

	private static String systemSchema(DatabaseRef ref) {
		return ref.getTableSchema(SYSTEM_TABLE);
	}

	private static String qualified(DatabaseRef ref, String name) {
		final String s = systemSchema(ref);
		return s == null || s.isEmpty() ? name : s + "." + name;
	}

	private static void insert(DatabaseRef ref, Connection c, String table, String action, Integer key, String oldValues, String newValues, String p) throws SQLException {
		int id;
		try {
			id = ref.nextValue(systemSchema(ref), CHANGELOG_TABLE);
		} catch (RuntimeException e) {
			// no sequence (e.g. MySQL): next free id
			try (Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("select max(" + p + "ID) from " + qualified(ref, CHANGELOG_TABLE))) {
				id = rs.next() ? rs.getInt(1) + 1 : 1;
			}
		}
		final String user;
		final AbstractDatabaseManager m = ref.getManager();
		user = m != null ? m.getUserName(ref) : ref.getUserName();
		final String sql = "insert into " + qualified(ref, CHANGELOG_TABLE) + " (" + p + "ID," + p + "TABLE," + p + "ACTION," + p + "ROWID,"
				+ p + "OLD," + p + "NEW," + p + "CREATED," + p + "CRUSER) values (?,?,?,?,?,?,?,?)";
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setInt(1, id);
			ps.setString(2, table);
			ps.setString(3, action);
			if (key == null) {
				ps.setNull(4, java.sql.Types.INTEGER);
			} else {
				ps.setInt(4, key.intValue());
			}
			if (oldValues == null) {
				ps.setNull(5, java.sql.Types.CLOB);
			} else {
				ps.setString(5, oldValues);
			}
			if (newValues == null) {
				ps.setNull(6, java.sql.Types.CLOB);
			} else {
				ps.setString(6, newValues);
			}
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			ps.setString(8, user);
			ps.executeUpdate();
		}
	}

	/**
	 * creates the change-log table and its sequence if the table does not exist
	 *
	 * @return true if it was created
	 */
	private static synchronized boolean createTable(DatabaseRef ref, Connection c, String p) {
		final String schema = systemSchema(ref);
		try (ResultSet rs = c.getMetaData().getTables(null, schema, CHANGELOG_TABLE, null)) {
			if (rs.next()) {
				return false;
			}
		} catch (SQLException e) {
			return false;
		}
		final String product = String.valueOf(ref.getDatabaseProduct()).toLowerCase(Locale.ROOT);
		final String clob;
		if (product.contains("postgres") || product.contains("mysql") || product.contains("mariadb")) {
			clob = "TEXT";
		} else if (product.contains("microsoft")) {
			clob = "VARCHAR(MAX)";
		} else {
			clob = "CLOB";
		}
		final String table = qualified(ref, CHANGELOG_TABLE);
		try (Statement st = c.createStatement()) {
			st.execute("create table " + table + " (" + p + "ID INTEGER NOT NULL PRIMARY KEY, " + p + "TABLE VARCHAR(128) NOT NULL, "
					+ p + "ACTION CHAR(1) NOT NULL, " + p + "ROWID INTEGER, " + p + "OLD " + clob + ", " + p + "NEW " + clob + ", "
					+ p + "CREATED TIMESTAMP NOT NULL, " + p + "CRUSER VARCHAR(128))");
			try {
				st.execute("create sequence " + qualified(ref, "SEQ_" + CHANGELOG_TABLE) + " as integer start with 1");
			} catch (SQLException e) {
				// databases without sequences use max(id)+1
			}
			return true;
		} catch (SQLException e) {
			System.err.println("Change log table not created: " + e.getMessage());
			return false;
		}
	}
}
