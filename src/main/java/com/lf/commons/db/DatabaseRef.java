package com.lf.commons.db;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database connection of the application: the connection properties (<tt>PARAM_DB_*</tt>),
 * the main JDBC connection opened by {@link #open(String)}, a small pool of further connections
 * ({@link #getConnection(String)} / {@link #releaseConnection(Connection, String)}), the mapping
 * of logical schema names to physical ones, table placeholder expansion
 * (<tt>%MXDATA%</tt> becomes <tt>BATTMANDATA.MXDATA</tt>), ids from <tt>SEQ_&lt;TABLE&gt;</tt>
 * sequences and blob/clob access. Drivers (embedded Derby, MySQL, ...) subclass it and
 * provide {@link #getConnectionUrl()}.
 */
public abstract class DatabaseRef {

	/** {@link #open(String)}: connected */
	public static final int OPEN_OK = 0;
	/** {@link #open(String)}: connection failed */
	public static final int OPEN_FAILED = 1;
	/** {@link #open(String)}: authentication required / failed */
	public static final int OPEN_AUTH_REQUIRED = 2;

	private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Z][A-Z0-9_]*)%");
	private static final int MAX_IDLE = 4;

	/** the connection properties */
	protected Properties properties;
	/** the owning manager */
	protected final AbstractDatabaseManager manager;
	/** the main connection, null if not connected */
	protected volatile Connection connection;
	/** the URL the main connection was opened with */
	protected String openUrl;
	/** if the current schema of the main connection has been set */
	private volatile boolean mainSchemaSet;

	private final Map<String, String> schemas = new LinkedHashMap<>();
	private String[] defaultSchemas = new String[0];
	private final Map<String, String> tableSchemas = new ConcurrentHashMap<>();
	private final Deque<Connection> idle = new ArrayDeque<>();
	private SessionHandle sessionHandle;
	private String databaseInfoId;
	private String productName;
	private String productVersion;

	/**
	 * creates a database reference
	 *
	 * @param properties the connection properties (PARAM_DB_*)
	 * @param manager the owning manager, may be null
	 */
	protected DatabaseRef(Properties properties, AbstractDatabaseManager manager) {
		this.properties = properties == null ? new Properties() : properties;
		this.manager = manager;
	}

	// ---------------------------------------------------------------- driver specific

	/**
	 * returns the JDBC URL of this database, built from the connection properties
	 */
	public abstract String getConnectionUrl();

	/**
	 * returns the properties handed to the JDBC driver (user and password)
	 */
	public Properties getConnectionProperties() {
		final Properties p = new Properties();
		final String user = properties.getProperty("PARAM_DB_USER");
		final String pwd = properties.getProperty("PARAM_DB_USER_PWD");
		if (user != null && !user.isEmpty()) {
			p.setProperty("user", user);
		}
		if (pwd != null) {
			p.setProperty("password", pwd);
		}
		return p;
	}

	/**
	 * opens a new physical JDBC connection to the given URL
	 */
	protected Connection createConnection(String url) throws SQLException {
		final Connection c = DriverManager.getConnection(url, getConnectionProperties());
		initConnection(c);
		return c;
	}

	/**
	 * prepares a new connection: its current schema becomes the physical name of the manager's first
	 * default schema (the data schema), so that unqualified table names find the data tables; nothing
	 * happens if that schema does not exist (yet) or the driver cannot set it
	 *
	 * @return true if the schema was set (or there is none to set)
	 */
	protected boolean initConnection(Connection c) {
		if (manager == null || manager.getDefaultSchemaNames().length == 0) {
			return true;
		}
		try {
			c.setSchema(getSchema(manager.getDefaultSchemaNames()[0]));
			return true;
		} catch (SQLException | RuntimeException | AbstractMethodError e) {
			// schema missing or not supported: keep the default
			return false;
		}
	}

	/**
	 * classifies an error of {@link #open(String)}: {@link #OPEN_AUTH_REQUIRED} for
	 * authentication errors (SQLState 08004 or class 28), else {@link #OPEN_FAILED}
	 */
	protected int classifyError(SQLException e) {
		for (SQLException x = e; x != null; x = x.getNextException()) {
			final String state = x.getSQLState();
			if (state != null && (state.equals("08004") || state.startsWith("28"))) {
				return OPEN_AUTH_REQUIRED;
			}
		}
		return OPEN_FAILED;
	}

	/**
	 * returns the URL without secrets, for display and logging
	 */
	public String getDisplayUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("(?i)((password|bootPassword|pwd)=)[^;&]*", "$1***");
	}

	// ---------------------------------------------------------------- open / close

	/**
	 * opens the main connection
	 *
	 * @param url the JDBC URL
	 * @return {@link #OPEN_OK}, {@link #OPEN_FAILED} or {@link #OPEN_AUTH_REQUIRED}
	 */
	public synchronized int open(String url) {
		if (isConnected()) {
			return OPEN_OK;
		}
		try {
			final String u = url != null ? url : getConnectionUrl();
			connection = createConnection(u);
			mainSchemaSet = false;
			openUrl = u;
			try {
				final DatabaseMetaData md = connection.getMetaData();
				productName = md.getDatabaseProductName();
				productVersion = md.getDatabaseProductVersion();
			} catch (SQLException e) {
				// unknown product
			}
			return OPEN_OK;
		} catch (SQLException e) {
			connection = null;
			return classifyError(e);
		}
	}

	/**
	 * closes the main connection and all pooled connections
	 *
	 * @return true if it was connected
	 */
	public synchronized boolean disconnect() {
		final boolean was = connection != null;
		synchronized (idle) {
			for (Connection c : idle) {
				DbUtil.closeConnection(c);
			}
			idle.clear();
		}
		if (connection != null) {
			DbUtil.closeConnection(connection);
			connection = null;
		}
		openUrl = null;
		tableSchemas.clear();
		return was;
	}

	/** returns if the main connection is open */
	public boolean isConnected() {
		final Connection c = connection;
		if (c == null) {
			return false;
		}
		try {
			return !c.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	/** same as {@link #isConnected()} */
	public boolean isOpen() {
		return isConnected();
	}

	/** same as {@link #isConnected()} */
	public boolean isActive() {
		return isConnected();
	}

	/** returns if the main connection is open and valid */
	public boolean isValid() {
		try {
			return isConnected() && connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	/** returns if a URL can be built for this database */
	public boolean isAvailable() {
		try {
			return getConnectionUrl() != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** returns if the connection properties name a database */
	public boolean isConfigured() {
		return isAvailable();
	}

	/** returns if the database product is known, i.e. the database has been opened once */
	public boolean isLoaded() {
		return productName != null;
	}

	/** returns if connections are in auto-commit mode (the default of the pool) */
	public boolean isAutoCommit() {
		return true;
	}

	// ---------------------------------------------------------------- connections

	/**
	 * returns the main connection (reopened if it was lost, not after {@link #disconnect()}), null if not connected
	 */
	public Connection getConnection() {
		if (!isConnected() && openUrl != null) {
			open(openUrl);
		}
		final Connection c = connection;
		if (c != null && !mainSchemaSet) {
			// the data schema may have been created since the connection was opened
			mainSchemaSet = initConnection(c);
		}
		return c;
	}

	/**
	 * takes a connection from the pool, opening a new one if none is idle.
	 * Give it back with {@link #releaseConnection(Connection, String)}.
	 *
	 * @param key the caller's key (only for symmetry with release)
	 * @throws IllegalStateException if the database is not connected or no connection can be made
	 */
	public Connection getConnection(String key) {
		if (!isConnected()) {
			throw new IllegalStateException("Database not connected: " + this);
		}
		synchronized (idle) {
			while (!idle.isEmpty()) {
				final Connection c = idle.pop();
				try {
					if (!c.isClosed()) {
						return c;
					}
				} catch (SQLException e) {
					// take next
				}
			}
		}
		try {
			final Connection c = createConnection(openUrl != null ? openUrl : getConnectionUrl());
			c.setAutoCommit(true);
			return c;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot open connection to " + getDisplayUrl(openUrl) + ": " + e.getMessage(), e);
		}
	}

	/**
	 * takes a connection from the pool, setting the given auto-commit mode
	 */
	public Connection getConnection(boolean autoCommit) {
		final Connection c = getConnection(getConnectionKey());
		try {
			c.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			// keep mode
		}
		return c;
	}

	/** same as {@link #getConnection(String)} */
	public Connection openConnection(String key) {
		return getConnection(key);
	}

	/**
	 * gives a connection back to the pool: an open transaction is rolled back and auto-commit restored
	 */
	public void releaseConnection(Connection conn, String key) {
		if (conn == null || conn == connection) {
			return;
		}
		try {
			if (conn.isClosed()) {
				return;
			}
			if (!conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			DbUtil.closeConnection(conn);
			return;
		}
		synchronized (idle) {
			if (isConnected() && idle.size() < MAX_IDLE) {
				idle.push(conn);
				return;
			}
		}
		DbUtil.closeConnection(conn);
	}

	/** same as {@link #releaseConnection(Connection, String)} */
	public void releaseConnection(Connection conn, boolean autoCommit) {
		releaseConnection(conn, getConnectionKey());
	}

	/**
	 * closes a connection taken from the pool (the main connection stays open)
	 */
	public void closeConnection(Connection conn, String key) {
		if (conn == null || conn == connection) {
			return;
		}
		DbUtil.closeConnection(conn);
	}

	/** returns the key to take pooled connections with */
	public String getConnectionKey() {
		return getConnectionId();
	}

	/** same as {@link #getConnectionKey()} */
	public String getDatabaseId() {
		return getConnectionKey();
	}

	/** same as {@link #getConnectionKey()} */
	public String getConnectionMode() {
		return getConnectionKey();
	}

	/** same as {@link #getConnectionKey()} */
	public String getConnectionSettings() {
		return getConnectionKey();
	}

	/** same as {@link #getConnectionKey()} */
	public String getPoolKey() {
		return getConnectionKey();
	}

	/** same as {@link #getConnectionKey()} */
	public String getPoolName() {
		return getConnectionKey();
	}

	/** same as {@link #getConnectionKey()} */
	public String getSession() {
		return getConnectionKey();
	}

	/** returns the id of the connection description, or the database name */
	public String getConnectionId() {
		return databaseInfoId != null ? databaseInfoId : getDatabaseName();
	}

	/** returns the connection name (of the connection description), or the database name */
	public String getConnectionName() {
		final DatabaseInfo info = manager != null ? manager.getDatabaseInfo(this) : null;
		final String n = info != null ? info.getName(null) : null;
		return n != null ? n : getDatabaseName();
	}

	/** same as {@link #getConnectionName()} */
	public String getName() {
		return getConnectionName();
	}

	/** returns the database name (PARAM_DB_NAME) */
	public String getDatabaseName() {
		return properties.getProperty("PARAM_DB_NAME");
	}

	/** returns the catalog of the main connection, else the database name */
	public String getCatalog() {
		try {
			if (isConnected()) {
				final String c = connection.getCatalog();
				if (c != null) {
					return c;
				}
			}
		} catch (SQLException e) {
			// fall back
		}
		return getDatabaseName();
	}

	/** sets the id of the connection description this reference was created from */
	public void setDatabaseInfoId(String id) {
		this.databaseInfoId = id;
	}

	/** returns the id of the connection description this reference was created from */
	public String getDatabaseInfoId() {
		return databaseInfoId;
	}

	// ---------------------------------------------------------------- properties

	/** returns the connection properties (live, not a copy) */
	public Properties getProperties() {
		return properties;
	}

	/** replaces the connection properties */
	public void setProperties(Properties properties) {
		this.properties = properties == null ? new Properties() : properties;
	}

	/** returns the user name (PARAM_DB_USER) */
	public String getUserName() {
		return properties.getProperty("PARAM_DB_USER");
	}

	/** returns the password (PARAM_DB_USER_PWD) */
	public String getPassword() {
		return properties.getProperty("PARAM_DB_USER_PWD");
	}

	/** returns the host (PARAM_DB_HOST), localhost if not set */
	public String getHostName() {
		return properties.getProperty("PARAM_DB_HOST", "localhost");
	}

	/** same as {@link #getHostName()} */
	public String getHost() {
		return getHostName();
	}

	/** same as {@link #getHostName()} */
	public String getServerName() {
		return getHostName();
	}

	/** returns the URL of the main connection, else the configured one */
	public String getUrl() {
		return openUrl != null ? openUrl : getConnectionUrl();
	}

	/** returns the database product name (e.g. "Apache Derby"), null before the first open */
	public String getDatabaseProduct() {
		return productName;
	}

	/** same as {@link #getDatabaseProduct()} */
	public String getProductName() {
		return productName;
	}

	/** same as {@link #getDatabaseProduct()}; the update script of a database type is named after it */
	public String getDatabaseType() {
		return productName;
	}

	/** returns the database product version */
	public String getProductVersion() {
		return productVersion;
	}

	/** same as {@link #getProductVersion()} */
	public String getDatabaseVersion() {
		return productVersion;
	}

	/** returns the icon of a database (the look and feel's drive icon) */
	public javax.swing.Icon getIcon() {
		return javax.swing.UIManager.getIcon("FileView.hardDriveIcon");
	}

	/** returns the application object attached to the connected session */
	public SessionHandle getSessionHandle() {
		return sessionHandle;
	}

	/** attaches an application object to the connected session */
	public void setSessionHandle(SessionHandle handle) {
		this.sessionHandle = handle;
	}

	// ---------------------------------------------------------------- manager

	/** returns the owning manager */
	public AbstractDatabaseManager getManager() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getDatabase() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getConnector() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getProvider() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getDialect() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getDriver() {
		return manager;
	}

	/** same as {@link #getManager()} */
	public AbstractDatabaseManager getRegistry() {
		return manager;
	}

	/** same as {@link #getSessionHandle()} */
	public SessionHandle getContext() {
		return sessionHandle;
	}

	/** returns a provider of connections of this database */
	public ConnectionProvider getConnectionProvider() {
		return new ConnectionProvider();
	}

	// ---------------------------------------------------------------- schemas and tables

	/**
	 * maps a logical schema name to a physical one
	 */
	public void setSchema(String logical, String physical) {
		if (logical != null) {
			schemas.put(logical, physical == null || physical.isEmpty() ? logical : physical);
			tableSchemas.clear();
		}
	}

	/**
	 * declares the logical schema names (unmapped names map to themselves)
	 */
	public void setSchemas(String[] names) {
		if (names != null) {
			for (String n : names) {
				schemas.putIfAbsent(n, n);
			}
		}
	}

	/**
	 * sets the logical schemas searched for unqualified table names, in order
	 */
	public void setDefaultSchemas(String[] names) {
		defaultSchemas = names == null ? new String[0] : names.clone();
		setSchemas(names);
		tableSchemas.clear();
	}

	/** returns the physical name of a logical schema, the name itself if not mapped */
	public String getSchema(String logical) {
		final String p = schemas.get(logical);
		return p != null ? p : logical;
	}

	/** returns the physical name of the first default schema */
	public String getSchema() {
		final String[] order = searchOrder();
		return order.length > 0 ? getSchema(order[0]) : null;
	}

	/** same as {@link #getSchema()} */
	public String getSchemaName() {
		return getSchema();
	}

	/** returns the physical schema of a logical one; same as {@link #getSchema(String)} */
	public String getSequenceId(String logical) {
		return getSchema(logical);
	}

	private String[] searchOrder() {
		if (defaultSchemas.length > 0) {
			return defaultSchemas;
		}
		if (manager != null) {
			final String[] d = manager.getDefaultSchemaNames();
			if (d.length > 0) {
				return d;
			}
		}
		return schemas.keySet().toArray(new String[0]);
	}

	/**
	 * returns the physical schema holding the given table: looked up in the database
	 * (default schemas first) and cached; if not found, the data schema (the manager's
	 * first default schema)
	 */
	public String getTableSchema(String table) {
		final String key = table.toUpperCase(Locale.ROOT);
		final String cached = tableSchemas.get(key);
		if (cached != null) {
			return cached;
		}
		final List<String> candidates = new ArrayList<>();
		for (String s : searchOrder()) {
			candidates.add(getSchema(s));
		}
		for (String s : schemas.values()) {
			if (!candidates.contains(s)) {
				candidates.add(s);
			}
		}
		final Connection c = connection;
		if (c != null) {
			try {
				final DatabaseMetaData md = c.getMetaData();
				for (String schema : candidates) {
					if (tableExists(md, schema, table)) {
						tableSchemas.put(key, schema);
						return schema;
					}
				}
			} catch (SQLException e) {
				// fall back
			}
		}
		String fallback = null;
		if (manager != null) {
			final String[] d = manager.getDefaultSchemaNames();
			if (d.length > 0) {
				fallback = getSchema(d[0]);
			}
		}
		if (fallback == null && !candidates.isEmpty()) {
			fallback = candidates.get(0);
		}
		return fallback;
	}

	private static boolean tableExists(DatabaseMetaData md, String schema, String table) throws SQLException {
		final String product = String.valueOf(md.getDatabaseProductName()).toLowerCase(Locale.ROOT);
		final boolean catalogs = product.contains("mysql") || product.contains("mariadb");
		for (String[] v : new String[][] {{schema, table}, {schema.toUpperCase(Locale.ROOT), table.toUpperCase(Locale.ROOT)},
			{schema.toLowerCase(Locale.ROOT), table.toLowerCase(Locale.ROOT)}}) {
			try (ResultSet rs = md.getTables(null, v[0], v[1], new String[] {"TABLE", "VIEW", "SYNONYM"})) {
				if (rs.next()) {
					return true;
				}
			}
			if (catalogs) {
				// MySQL/MariaDB: databases are catalogs
				try (ResultSet rs = md.getTables(v[0], null, v[1], new String[] {"TABLE", "VIEW", "SYNONYM"})) {
					if (rs.next()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * forgets the schemas found for tables (they are looked up again)
	 */
	public void resetTableCache() {
		tableSchemas.clear();
	}

	/**
	 * returns the schema-qualified name of a table, e.g. BATTMANDATA.MXDATA
	 */
	public String getTableName(String table) {
		if (table == null || table.indexOf('.') >= 0) {
			return table;
		}
		final String schema = getTableSchema(table);
		return schema == null || schema.isEmpty() ? table : schema + "." + table;
	}

	/** same as {@link #getTableName(String)} */
	public String getTable(String table) {
		return getTableName(table);
	}

	/** same as {@link #getTableName(String)} */
	public String resolveTable(String table) {
		return getTableName(table);
	}

	/** same as {@link #getTableName(String)} */
	public String getTableKey(String table) {
		return getTableName(table);
	}

	/** returns the schema-qualified name of the id sequence SEQ_&lt;TABLE&gt; of a table */
	public String getSequence(String table) {
		return getSequenceName(table);
	}

	/** returns the schema-qualified name of the id sequence SEQ_&lt;TABLE&gt; of a table */
	public String getSequenceName(String table) {
		final String schema = getTableSchema(table);
		final String seq = "SEQ_" + table.toUpperCase(Locale.ROOT);
		return schema == null || schema.isEmpty() ? seq : schema + "." + seq;
	}

	/** same as {@link #getSequenceName(String)} */
	public String getIdGenerator(String table) {
		return getSequenceName(table);
	}

	/**
	 * expands the placeholders of an SQL text: <tt>%TABLE%</tt> (upper case) becomes the
	 * schema-qualified table name, <tt>%SCHEMA%</tt> of a logical schema its physical name.
	 * Lower-case placeholders (<tt>%rowstates%</tt>) are left to the caller.
	 */
	public String prepare(String sql) {
		if (sql == null || sql.indexOf('%') < 0) {
			return sql;
		}
		final Matcher m = PLACEHOLDER.matcher(sql);
		final StringBuilder sb = new StringBuilder(sql.length() + 64);
		while (m.find()) {
			final String name = m.group(1);
			final String repl = schemas.containsKey(name) ? getSchema(name) : getTableName(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(repl));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** expands the placeholders of an SQL text, see {@link #prepare(String)}; table names the main table */
	public String expandQuery(String sql, String table) {
		return prepare(sql);
	}

	/** same as {@link #expandQuery(String, String)} */
	public String resolveSql(String sql, String table) {
		return prepare(sql);
	}

	/** same as {@link #expandQuery(String, String)} */
	public String resolveTableNames(String sql, String table) {
		return prepare(sql);
	}

	/** same as {@link #expandQuery(String, String)} */
	public String replaceTableName(String sql, String table) {
		return prepare(sql);
	}

	// ---------------------------------------------------------------- ids

	/**
	 * returns the SQL that fetches the next value of a sequence, by database product
	 */
	protected String nextValueSql(String sequence) {
		final String p = productName == null ? "" : productName.toLowerCase(Locale.ROOT);
		if (p.contains("oracle")) {
			return "select " + sequence + ".nextval from dual";
		}
		if (p.contains("postgres")) {
			return "select nextval('" + sequence + "')";
		}
		if (p.contains("microsoft") || p.contains("sql server")) {
			return "select next value for " + sequence;
		}
		if (p.contains("mariadb") || p.contains("mysql")) {
			return "select nextval(" + sequence + ")";
		}
		return "values next value for " + sequence;
	}

	/**
	 * returns the next value of a sequence given by its qualified name
	 *
	 * @throws IllegalStateException if the sequence cannot be read
	 */
	public int nextSequenceValue(String sequence) {
		final Connection c = getConnection(getConnectionKey());
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(nextValueSql(sequence))) {
			if (rs.next()) {
				return rs.getInt(1);
			}
			throw new IllegalStateException("No value from sequence " + sequence);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read sequence " + sequence + ": " + e.getMessage(), e);
		} finally {
			releaseConnection(c, getConnectionKey());
		}
	}

	/**
	 * returns the next id of a table from its sequence SEQ_&lt;TABLE&gt;
	 *
	 * @param qualifier the table's qualified name, sequence or schema (the table decides)
	 * @param table the table name
	 */
	public int nextId(String qualifier, String table) {
		return nextSequenceValue(getSequenceName(table));
	}

	/**
	 * returns the next id of a table from the sequence SEQ_&lt;TABLE&gt; in the given physical schema
	 */
	public int nextValue(String schema, String table) {
		final String seq = "SEQ_" + table.toUpperCase(Locale.ROOT);
		return nextSequenceValue(schema == null || schema.isEmpty() ? seq : schema + "." + seq);
	}

	/**
	 * restarts a sequence so that its next value is value + 1
	 *
	 * @param sequence the qualified sequence name
	 * @param table the table of the sequence
	 * @param value the last value used
	 * @return true if done
	 */
	public boolean resetSequence(String sequence, String table, int value) {
		final Connection c = getConnection(getConnectionKey());
		try (Statement st = c.createStatement()) {
			final String p = productName == null ? "" : productName.toLowerCase(Locale.ROOT);
			if (p.contains("derby")) {
				st.execute("drop sequence " + sequence + " restrict");
				st.execute("create sequence " + sequence + " as integer start with " + (value + 1));
			} else {
				st.execute("alter sequence " + sequence + " restart with " + (value + 1));
			}
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			releaseConnection(c, getConnectionKey());
		}
	}

	// ---------------------------------------------------------------- rows and blobs

	/** inserts the insert row of an updatable result set */
	public void insertRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	/** same as {@link #insertRow(ResultSet)} */
	public void saveRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	/** same as {@link #insertRow(ResultSet)} */
	public void commit(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	/** writes the current row of an updatable result set */
	public void updateRow(ResultSet rs) throws SQLException {
		rs.updateRow();
	}

	/**
	 * reads a binary (BLOB / VARBINARY) column, null if SQL NULL
	 */
	public byte[] readBlob(ResultSet rs, String column) throws SQLException {
		final Object o = DbUtil.readValue(rs, rs.findColumn(column));
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return (byte[]) o;
		}
		if (o instanceof Blob) {
			final Blob b = (Blob) o;
			try (InputStream in = b.getBinaryStream()) {
				return in.readAllBytes();
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
		}
		return rs.getBytes(column);
	}

	/** same as {@link #readBlob(ResultSet, String)} */
	public byte[] readBytes(ResultSet rs, String column) throws SQLException {
		return readBlob(rs, column);
	}

	/** same as {@link #readBlob(ResultSet, String)} */
	public byte[] getBlob(ResultSet rs, String column) throws SQLException {
		return readBlob(rs, column);
	}

	/** same as {@link #readBlob(ResultSet, String)} */
	public byte[] getBytes(ResultSet rs, String column) throws SQLException {
		return readBlob(rs, column);
	}

	/**
	 * writes a binary column of an updatable result set; data may be byte[], Blob, InputStream or null
	 */
	public void writeBlob(ResultSet rs, String column, Object data) throws SQLException {
		if (data == null) {
			rs.updateNull(column);
		} else if (data instanceof byte[]) {
			rs.updateBytes(column, (byte[]) data);
		} else if (data instanceof Blob) {
			rs.updateBytes(column, readAll(((Blob) data).getBinaryStream()));
		} else if (data instanceof InputStream) {
			rs.updateBytes(column, readAll((InputStream) data));
		} else {
			throw new SQLException("Unsupported blob value " + data.getClass().getName());
		}
	}

	private static byte[] readAll(InputStream in) throws SQLException {
		try (InputStream i = in) {
			return i.readAllBytes();
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/** same as {@link #writeBlob(ResultSet, String, Object)} */
	public void setBlob(ResultSet rs, String column, Object data) throws SQLException {
		writeBlob(rs, column, data);
	}

	/** same as {@link #writeBlob(ResultSet, String, Object)} */
	public void writeBytes(ResultSet rs, String column, Object data) throws SQLException {
		writeBlob(rs, column, data);
	}

	/**
	 * reads a character (CLOB / VARCHAR) column as char array, null if SQL NULL
	 */
	public char[] getChars(ResultSet rs, String column) throws SQLException {
		final Object o = DbUtil.readValue(rs, rs.findColumn(column));
		if (o == null) {
			return null;
		}
		if (o instanceof Clob) {
			try (Reader r = ((Clob) o).getCharacterStream()) {
				final java.io.CharArrayWriter w = new java.io.CharArrayWriter();
				r.transferTo(w);
				return w.toCharArray();
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
		}
		return o.toString().toCharArray();
	}

	@Override
	public String toString() {
		final String n = getConnectionName();
		return n != null ? n : getClass().getSimpleName();
	}
}
