package com.lf.commons.db.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.record.DeviceListener;

/**
 * Imports CSV data into a database table: the first line names the columns, every further line is
 * one row (fields separated by the delimiter, optionally in double quotes, <tt>""</tt> for a quote,
 * empty fields are SQL NULL). Optionally the rows of the table are deleted first. Every deleted and
 * inserted row is handed to the processors of {@link #getDeleteProcessor()} and
 * {@link #getInsertProcessor()} (e.g. to write the change log); subclasses provide them.
 */
public class CSVTask {

	/**
	 * creates the task
	 */
	public CSVTask() {
		super();
	}

	/**
	 * returns the processor told about every inserted row, null for none
	 */
	public DeviceListener getInsertProcessor() {
		return null;
	}

	/**
	 * returns the processor told about every deleted row, null for none
	 */
	public DeleteLogWriter getDeleteProcessor() {
		return null;
	}

	/**
	 * imports the CSV data in one transaction
	 *
	 * @param ref the database
	 * @param table the table name (unqualified; resolved by the database)
	 * @param csv the CSV text (not closed)
	 * @param delimiter the field delimiter, e.g. ';' or ','
	 * @param replace if true the rows of the table are deleted first
	 * @return the number of rows inserted
	 * @throws SQLException if a row cannot be written (nothing is imported then)
	 * @throws IOException if the CSV cannot be read or a column is unknown
	 */
	public int importData(DatabaseRef ref, String table, Reader csv, char delimiter, boolean replace)
			throws SQLException, IOException {
		final BufferedReader in = new BufferedReader(csv);
		final List<String> header = readRecord(in, delimiter);
		if (header == null || header.isEmpty()) {
			return 0;
		}
		final String qualified = ref.getTableName(table);
		final Connection conn = ref.getConnection(ref.getConnectionKey());
		final boolean auto = conn.getAutoCommit();
		int count = 0;
		try {
			conn.setAutoCommit(false);
			if (replace) {
				deleteRows(ref, conn, table, qualified);
			}
			try (Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
					ResultSet rs = st.executeQuery("select * from " + qualified + " where 1=0")) {
				final ResultSetMetaData md = rs.getMetaData();
				final List<String> columns = new ArrayList<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					columns.add(md.getColumnName(i).toUpperCase());
				}
				for (String h : header) {
					if (!columns.contains(h.trim().toUpperCase())) {
						throw new IOException("Unknown column " + h + " in table " + qualified);
					}
				}
				final String keyColumn = columns.isEmpty() ? null : columns.get(0);
				List<String> fields;
				while ((fields = readRecord(in, delimiter)) != null) {
					if (fields.size() == 1 && fields.get(0) == null) {
						continue; // empty line
					}
					final DbRecord record = new DbRecord();
					record.setConnector(ref);
					record.setTableName(table);
					rs.moveToInsertRow();
					for (int i = 0; i < header.size() && i < fields.size(); i++) {
						final String column = header.get(i).trim().toUpperCase();
						rs.updateObject(column, fields.get(i));
						record.setValue(column, fields.get(i));
					}
					rs.insertRow();
					count++;
					final DeviceListener listener = getInsertProcessor();
					if (listener != null) {
						listener.recordInserted(ref, table, record, key(record, keyColumn));
					}
				}
			}
			conn.commit();
			return count;
		} catch (SQLException | IOException | RuntimeException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(auto);
			ref.releaseConnection(conn, ref.getConnectionKey());
		}
	}

	/** deletes all rows of the table, telling the delete processor about each */
	private void deleteRows(DatabaseRef ref, Connection conn, String table, String qualified) throws SQLException {
		try (Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = st.executeQuery("select * from " + qualified)) {
			final ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				final DbRecord record = new DbRecord();
				record.setConnector(ref);
				record.setTableName(table);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					record.setValue(md.getColumnName(i), rs.getObject(i));
				}
				rs.deleteRow();
				final DeleteLogWriter writer = getDeleteProcessor();
				if (writer != null) {
					writer.createDELETEChangelog(ref, table, record, key(record, md.getColumnName(1)));
				}
			}
		}
	}

	/** returns the integer key of a row (its first column), null if it has none */
	private static Integer key(DbRecord record, String column) {
		if (column == null) {
			return null;
		}
		final Object v = record.getValue(column, Object.class);
		try {
			return v == null ? null : Integer.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * reads one CSV record (which may span lines inside quotes)
	 *
	 * @return the fields (empty fields as null), null at the end of the input
	 */
	static List<String> readRecord(BufferedReader in, char delimiter) throws IOException {
		String line = in.readLine();
		if (line == null) {
			return null;
		}
		final List<String> fields = new ArrayList<>();
		final StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (quoted) {
					final String next = in.readLine();
					if (next == null) {
						throw new IOException("Unterminated quote in CSV data");
					}
					field.append('\n');
					line = next;
					i = 0;
					continue;
				}
				fields.add(field.length() == 0 && !wasQuoted ? null : field.toString());
				return fields;
			}
			final char c = line.charAt(i++);
			if (quoted) {
				if (c == '"') {
					if (i < line.length() && line.charAt(i) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				wasQuoted = true;
			} else if (c == delimiter) {
				fields.add(field.length() == 0 && !wasQuoted ? null : field.toString());
				field.setLength(0);
				wasQuoted = false;
			} else {
				field.append(c);
			}
		}
	}
}
