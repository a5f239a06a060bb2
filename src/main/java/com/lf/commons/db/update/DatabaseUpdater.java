package com.lf.commons.db.update;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.audit.DeleteCheck;
import com.lf.commons.db.audit.InsertCheck;
import com.lf.commons.db.audit.UpdateCheck;
import com.lf.commons.docking.session.UpdateLogTab;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.util.ProductInfo;

/**
 * Brings the schema of a database up to date: runs the steps of a {@link DatabaseUpdate}
 * above the level stored in the schema property table (each step in one transaction, the
 * level stored with it), then stores the program version and writes the update log
 * (header table and entry table, one entry per statement). Runs in the background as a
 * {@link PrintSettings} job made by {@link #createBackgroundTask}; the job's result is 2 when
 * the schema is up to date, 5 when a statement failed.
 */
public class DatabaseUpdater implements Runnable {

	/** job status: finished */
	private static final int FINISHED = 2;
	/** job status: error */
	private static final int ERROR = 5;
	/** job status: cancelled */
	private static final int CANCELLED = 6;

	/** one executed (or failed) statement, written to the update log entry table */
	private static final class Entry {
		final int step;
		final int seq;
		final String status;
		final String statement;
		final String message;
		final Timestamp created = new Timestamp(System.currentTimeMillis());

		Entry(int step, int seq, String status, String statement, String message) {
			this.step = step;
			this.seq = seq;
			this.status = status;
			this.statement = statement;
			this.message = message;
		}
	}

	private final DatabaseRef connector;
	private final SchemaProps schemaProps;
	private final DatabaseUpdate update;
	private final String[] tableIn;
	private final String[] tableEx;
	private final ProductInfo product;
	private final String propTable;
	private final String[] schemaNames;
	private final UpdateLogTab logTab;
	private final InsertCheck insertCheck;
	private final UpdateCheck updateCheck;
	private final String logTable;
	private final String logEntryTable;
	private final String logPrefix;
	private final String entryPrefix;
	private final String sysSchema;
	private final List<Entry> entries = new ArrayList<>();
	private PrintSettings task;

	private DatabaseUpdater(DatabaseRef connector, SchemaProps schemaProps, DatabaseUpdate update, String[] tableIn,
			String[] tableEx, ProductInfo product, String propTable, UpdateLogTab logTab, String[] schemaNames,
			InsertCheck insertCheck,
			String logTable, String logEntryTable, String logPrefix, String entryPrefix, String sysSchema,
			DeleteCheck deleteCheck, UpdateCheck updateCheck) {
		this.connector = connector;
		this.schemaProps = schemaProps != null ? schemaProps : new SchemaProps();
		this.update = update;
		this.tableIn = tableIn;
		this.tableEx = tableEx;
		this.product = product;
		this.propTable = propTable;
		this.schemaNames = schemaNames != null ? schemaNames : new String[0];
		this.logTab = logTab;
		this.insertCheck = insertCheck;
		this.logTable = logTable;
		this.logEntryTable = logEntryTable;
		this.logPrefix = logPrefix;
		this.entryPrefix = entryPrefix;
		this.sysSchema = sysSchema;
		this.updateCheck = updateCheck;
	}

	/**
	 * creates and starts the update job
	 *
	 * @param parent the parent of a dialog showing the job, may be null
	 * @param helpId the help topic of that dialog, may be null
	 * @param connector the open database to update
	 * @param props the schema properties; re-read from the database and updated by the job
	 * @param update the update script
	 * @param tableIn regular expressions of tables listed in the final report, null for all
	 * @param tableEx regular expressions of tables left out of the final report, may be null
	 * @param product the program; its version is stored as schema version
	 * @param propTable the schema property table (e.g. SYSSCHEMAPROP)
	 * @param logTab the tab showing update logs (the messages of the job are appended), may be null
	 * @param schemaNames the logical schema names; <tt>%NAME%</tt> in the script becomes the physical name
	 * @param autoClose if a dialog showing the job closes when it has finished
	 * @param insertCheck audits the rows the job inserts (log and property rows), may be null
	 * @param logTable the update log table (e.g. SYSUPDATELOG)
	 * @param logEntryTable the update log entry table (e.g. SYSUPDATELOGENTRY)
	 * @param logPrefix the column prefix of the log table (e.g. UL)
	 * @param entryPrefix the column prefix of the entry table (e.g. UE)
	 * @param sysSchema the logical schema of the property and log tables
	 * @param deleteCheck audits rows the job deletes, may be null (the steps of a script delete through SQL,
	 *        the job itself deletes no rows)
	 * @param updateCheck audits the rows the job changes (property rows), may be null
	 * @return the started job
	 */
	public static PrintSettings createBackgroundTask(Component parent, String helpId, DatabaseRef connector,
			SchemaProps props, DatabaseUpdate update, String[] tableIn, String[] tableEx, ProductInfo product,
			String propTable, UpdateLogTab logTab, String[] schemaNames, boolean autoClose, InsertCheck insertCheck,
			String logTable, String logEntryTable, String logPrefix, String entryPrefix, String sysSchema,
			DeleteCheck deleteCheck, UpdateCheck updateCheck) {
		final DatabaseUpdater updater = new DatabaseUpdater(connector, props, update, tableIn, tableEx, product,
				propTable, logTab, schemaNames, insertCheck, logTable, logEntryTable, logPrefix, entryPrefix, sysSchema,
				deleteCheck, updateCheck);
		final String title = "Database Update";
		final PrintSettings job = new PrintSettings(updater, "Updating the database schema...", title,
				"DatabaseUpdater", System.identityHashCode(updater), true, true, -1, false, null, false, false,
				false, false, helpId, false);
		job.setAutoClose(autoClose);
		updater.task = job;
		job.start(true);
		return job;
	}

	/**
	 * returns the database being updated
	 */
	public DatabaseRef getConnector() {
		return connector;
	}

	/**
	 * returns the schema properties as read before the update (and as written after it)
	 */
	public SchemaProps getSchemaProps() {
		return schemaProps;
	}

	/**
	 * runs the update (the job's work)
	 */
	@Override
	public void run() {
		if (connector == null || update == null) {
			status(ERROR, "No database or no update script");
			return;
		}
		final long started = System.currentTimeMillis();
		Connection conn = null;
		int from = 0;
		int level = 0;
		String failure = null;
		try {
			conn = connector.getConnection(connector.getConnectionKey());
			schemaProps.readProps(conn, propQuery());
			from = schemaProps.getUpdateLevel();
			level = from;
			final List<DatabaseUpdate.Step> steps = update.getStepsAfter(from);
			int total = 0;
			for (DatabaseUpdate.Step s : steps) {
				total += s.getStatements().size();
			}
			message("Schema level " + from + ", " + steps.size() + " update step(s) to run");
			int done = 0;
			for (DatabaseUpdate.Step step : steps) {
				if (task != null && task.isCancelled()) {
					failure = "Update cancelled";
					break;
				}
				if (!allowed(step)) {
					message(step + " skipped by its condition");
					entries.add(new Entry(step.getVersion(), 0, "SKIPPED", null, step.getCondition()));
					storeLevel(conn, step.getVersion());
					level = step.getVersion();
					done += step.getStatements().size();
					continue;
				}
				message(step.toString());
				failure = runStep(conn, step);
				if (failure != null) {
					break;
				}
				level = step.getVersion();
				done += step.getStatements().size();
				if (task != null) {
					task.setProgress(PrintSettings.percentage(0, Math.max(total, 1), done));
				}
			}
			if (failure == null) {
				storeVersion(conn, level);
				schemaProps.readProps(conn, propQuery());
				report(conn);
			}
		} catch (RuntimeException | SQLException e) {
			failure = String.valueOf(e.getMessage());
		} finally {
			if (conn != null) {
				writeLog(conn, from, level, failure, started);
				connector.releaseConnection(conn, connector.getConnectionKey());
			}
		}
		if (failure == null) {
			status(FINISHED, "Schema is up to date (level " + level + ")");
		} else if (task != null && task.isCancelled()) {
			status(CANCELLED, failure);
		} else {
			status(ERROR, "Update failed: " + failure);
		}
	}

	/** returns if the condition of the step allows it to run */
	private boolean allowed(DatabaseUpdate.Step step) {
		final String name = step.getCondition();
		if (name == null) {
			return true;
		}
		final UpdateCondition condition;
		try {
			condition = (UpdateCondition) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalStateException("Update condition " + name + " not available: " + e);
		}
		return condition.allow(step, this);
	}

	/**
	 * runs the statements of a step in one transaction and stores the new level with it
	 *
	 * @return null if done, else the error
	 */
	private String runStep(Connection conn, DatabaseUpdate.Step step) throws SQLException {
		final boolean auto = conn.getAutoCommit();
		conn.setAutoCommit(false);
		int seq = 0;
		final List<Entry> stepEntries = new ArrayList<>();
		try (Statement st = conn.createStatement()) {
			for (String sql : step.getStatements()) {
				seq++;
				final String expanded = expand(sql);
				try {
					st.execute(expanded);
					stepEntries.add(new Entry(step.getVersion(), seq, "OK", expanded, null));
				} catch (SQLException e) {
					conn.rollback();
					stepEntries.add(new Entry(step.getVersion(), seq, "FAILED", expanded, e.getMessage()));
					entries.addAll(stepEntries);
					message("  " + e.getMessage() + "\n  " + expanded.replaceAll("\\s+", " "));
					return step + ", statement " + seq + ": " + e.getMessage();
				}
			}
			storeLevel(conn, step.getVersion());
			conn.commit();
			entries.addAll(stepEntries);
			message("  " + seq + " statement(s) done");
			return null;
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(auto);
		}
	}

	/** replaces %LOGICAL% schema placeholders by the physical schema names */
	private String expand(String sql) {
		String s = sql;
		for (String name : schemaNames) {
			s = s.replace("%" + name + "%", connector.getSchema(name));
		}
		return s;
	}

	/** returns the qualified name of a table of the system schema */
	private String sysTable(String table) {
		final String schema = sysSchema != null ? connector.getSchema(sysSchema) : null;
		return schema == null || schema.isEmpty() ? table : schema + "." + table;
	}

	private String propQuery() {
		return "select " + SchemaProps.KEY_COLUMN + ", " + SchemaProps.VALUE_COLUMN + " from " + sysTable(propTable);
	}

	/** stores the update level (if the property table exists yet) */
	private void storeLevel(Connection conn, int level) throws SQLException {
		if (tableExists(conn, propTable)) {
			putProp(conn, SchemaProps.UPDATE_LEVEL, String.valueOf(level));
		}
	}

	/** stores the level, the program version and the update time */
	private void storeVersion(Connection conn, int level) throws SQLException {
		if (!tableExists(conn, propTable)) {
			throw new SQLException("Schema property table " + sysTable(propTable) + " missing after update");
		}
		putProp(conn, SchemaProps.UPDATE_LEVEL, String.valueOf(level));
		if (product != null && product.getVersion() != null) {
			putProp(conn, SchemaProps.SCHEMA_VERSION, product.getVersion());
		}
		putProp(conn, SchemaProps.UPDATED, new Timestamp(System.currentTimeMillis()).toString());
	}

	/** inserts or updates a schema property, audited */
	private void putProp(Connection conn, String key, String value) throws SQLException {
		final String table = sysTable(propTable);
		String old = null;
		boolean exists = false;
		try (PreparedStatement ps = conn.prepareStatement(propQuery() + " where " + SchemaProps.KEY_COLUMN + " = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					exists = true;
					old = rs.getString(2);
				}
			}
		}
		if (exists) {
			try (PreparedStatement ps = conn.prepareStatement("update " + table + " set " + SchemaProps.VALUE_COLUMN
					+ " = ? where " + SchemaProps.KEY_COLUMN + " = ?")) {
				ps.setString(1, value);
				ps.setString(2, key);
				ps.executeUpdate();
			}
			if (updateCheck != null) {
				updateCheck.check(connector, propTable, propRecord(key, old), propRecord(key, value), null);
			}
		} else {
			try (PreparedStatement ps = conn.prepareStatement("insert into " + table + " (" + SchemaProps.KEY_COLUMN
					+ ", " + SchemaProps.VALUE_COLUMN + ") values (?, ?)")) {
				ps.setString(1, key);
				ps.setString(2, value);
				ps.executeUpdate();
			}
			if (insertCheck != null) {
				insertCheck.check(connector, propTable, propRecord(key, value), null);
			}
		}
	}

	private DbRecord propRecord(String key, String value) {
		final DbRecord r = new DbRecord();
		r.setConnector(connector);
		r.setTableName(propTable);
		r.setString(SchemaProps.KEY_COLUMN, key);
		r.setString(SchemaProps.VALUE_COLUMN, value);
		return r;
	}

	/** returns if a table of the system schema exists */
	private boolean tableExists(Connection conn, String table) throws SQLException {
		final String schema = sysSchema != null ? connector.getSchema(sysSchema) : null;
		final DatabaseMetaData md = conn.getMetaData();
		for (String[] v : new String[][] {{schema, table}, {schema == null ? null : schema.toUpperCase(), table.toUpperCase()},
			{schema == null ? null : schema.toLowerCase(), table.toLowerCase()}}) {
			try (ResultSet rs = md.getTables(null, v[0], v[1], null)) {
				if (rs.next()) {
					return true;
				}
			}
		}
		return false;
	}

	/** lists the tables and views of the schemas (filtered by tableIn / tableEx) in the messages */
	private void report(Connection conn) throws SQLException {
		final DatabaseMetaData md = conn.getMetaData();
		for (String name : schemaNames) {
			final String schema = connector.getSchema(name);
			final List<String> tables = new ArrayList<>();
			try (ResultSet rs = md.getTables(null, schema, null, new String[] {"TABLE", "VIEW"})) {
				while (rs.next()) {
					final String t = rs.getString("TABLE_NAME");
					if (listed(t)) {
						tables.add(t);
					}
				}
			}
			message("Schema " + schema + ": " + tables);
		}
	}

	private boolean listed(String table) {
		if (tableEx != null) {
			for (String ex : tableEx) {
				if (table.matches(ex)) {
					return false;
				}
			}
		}
		if (tableIn == null) {
			return true;
		}
		for (String in : tableIn) {
			if (table.matches(in)) {
				return true;
			}
		}
		return false;
	}

	/** writes the update log (if its tables exist): one header row and the statement entries */
	private void writeLog(Connection conn, int from, int to, String failure, long started) {
		if (logTable == null || logEntryTable == null || entries.isEmpty()) {
			return;
		}
		try {
			if (!conn.getAutoCommit()) {
				conn.setAutoCommit(true);
			}
			if (!tableExists(conn, logTable) || !tableExists(conn, logEntryTable)) {
				return;
			}
			final String ul = logPrefix;
			final String ue = entryPrefix;
			final int ulid = nextId(conn, logTable, ul);
			final DbRecord header = new DbRecord();
			header.setConnector(connector);
			header.setTableName(logTable);
			header.setInt(ul + "ID", ulid);
			header.setString(ul + "VERSION", product != null ? product.getVersion() : null);
			header.setInt(ul + "FROMLEVEL", from);
			header.setInt(ul + "TOLEVEL", to);
			header.setString(ul + "STATUS", failure == null ? "OK" : "FAILED");
			header.setString(ul + "MESSAGE", failure == null ? null : cut(failure, 2000));
			header.setTimestamp(ul + "STARTED", new Timestamp(started));
			header.setTimestamp(ul + "FINISHED", new Timestamp(System.currentTimeMillis()));
			header.setString(ul + "USER", connector.getUserName());
			try (PreparedStatement ps = conn.prepareStatement("insert into " + sysTable(logTable) + " (" + ul + "ID, " + ul
					+ "VERSION, " + ul + "FROMLEVEL, " + ul + "TOLEVEL, " + ul + "STATUS, " + ul + "MESSAGE, " + ul
					+ "STARTED, " + ul + "FINISHED, " + ul + "USER) values (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				ps.setInt(1, ulid);
				ps.setString(2, header.get(ul + "VERSION", String.class));
				ps.setInt(3, from);
				ps.setInt(4, to);
				ps.setString(5, header.get(ul + "STATUS", String.class));
				ps.setString(6, header.get(ul + "MESSAGE", String.class));
				ps.setTimestamp(7, header.get(ul + "STARTED", Timestamp.class));
				ps.setTimestamp(8, header.get(ul + "FINISHED", Timestamp.class));
				ps.setString(9, header.get(ul + "USER", String.class));
				ps.executeUpdate();
			}
			if (insertCheck != null) {
				insertCheck.check(connector, logTable, header, Integer.valueOf(ulid));
			}
			try (PreparedStatement ps = conn.prepareStatement("insert into " + sysTable(logEntryTable) + " (" + ue + "ID, "
					+ ue + "ULID, " + ue + "STEP, " + ue + "SEQ, " + ue + "STATUS, " + ue + "STATEMENT, " + ue + "MESSAGE, "
					+ ue + "CREATED) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
				for (Entry e : entries) {
					ps.setInt(1, nextId(conn, logEntryTable, ue));
					ps.setInt(2, ulid);
					ps.setInt(3, e.step);
					ps.setInt(4, e.seq);
					ps.setString(5, e.status);
					if (e.statement == null) {
						ps.setNull(6, Types.CLOB);
					} else {
						ps.setString(6, e.statement);
					}
					ps.setString(7, e.message == null ? null : cut(e.message, 2000));
					ps.setTimestamp(8, e.created);
					ps.executeUpdate();
				}
			}
		} catch (SQLException | RuntimeException e) {
			message("Update log not written: " + e.getMessage());
		}
	}

	/** returns the next id of a system table from its sequence SEQ_&lt;TABLE&gt;, else max + 1 */
	private int nextId(Connection conn, String table, String prefix) throws SQLException {
		try {
			return connector.nextValue(connector.getSchema(sysSchema), table);
		} catch (RuntimeException e) {
			try (Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("select max(" + prefix + "ID) from " + sysTable(table))) {
				return rs.next() ? rs.getInt(1) + 1 : 1;
			}
		}
	}

	private static String cut(String s, int max) {
		return s.length() <= max ? s : s.substring(0, max);
	}

	private void message(String text) {
		if (task != null) {
			task.appendMessage(text + "\n");
		}
		if (logTab != null) {
			logTab.append(text);
		}
	}

	private void status(int status, String text) {
		if (task != null) {
			task.setStatus(status, text + "\n");
		}
		if (logTab != null) {
			logTab.append(text);
		}
	}
}
