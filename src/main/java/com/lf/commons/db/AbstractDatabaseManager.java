package com.lf.commons.db;

import com.lf.commons.api.ConnectionSettings;
import com.lf.commons.config.Config;
import com.lf.commons.db.event.DataChangeListener;
import com.lf.commons.db.event.RecordListener;
import com.lf.commons.db.record.DeviceListener;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The generic part of an application's database manager: the registered drivers and
 * engine setups, the stored connection descriptions ({@link DatabaseInfo}, by id), the live
 * connections ({@link DatabaseRef}) and the application's logical schemas. Applications extend
 * it and override {@link #connect(DatabaseRef, boolean, Boolean, boolean)} and friends.
 */
public abstract class AbstractDatabaseManager implements SchemaSource, DriverProvider, SessionManager, DatabaseRegistry,
		ConnectionSettings, DbSession {

	/** one logical schema of the application */
	protected static final class SchemaEntry {
		/** the logical name */
		public final String name;
		/** an alias for table names, may be null */
		public final String alias;
		/** regular expression of tables to hide from table lists, may be null */
		public final String excludeRegex;

		SchemaEntry(String name, String alias, String excludeRegex) {
			this.name = name;
			this.alias = alias;
			this.excludeRegex = excludeRegex;
		}
	}

	/** the connection descriptions by id */
	protected final Map<String, DatabaseInfo> connectionInfos = new LinkedHashMap<>();
	/** the live connections */
	protected final List<DatabaseRef> databaseRefs = new CopyOnWriteArrayList<>();
	/** the logical schemas by name */
	protected final Map<String, SchemaEntry> schemaEntries = new LinkedHashMap<>();
	/** the default schemas, searched in order for unqualified tables */
	protected final List<String> defaultSchemas = new ArrayList<>();
	/** the registered drivers */
	protected final List<DriverDescriptor> drivers = new CopyOnWriteArrayList<>();
	/** the registered engine setups by driver name */
	protected final Map<String, SessionStatus> setups = new LinkedHashMap<>();
	/** the directory for application data (e.g. sample data) */
	protected File dataDirectory;
	/** the connection description selected by the user */
	protected DatabaseInfo selectedConnection;
	/** the insert listeners per database and owner */
	protected final Map<DatabaseRef, Map<Object, DeviceListener>> insertListeners = new LinkedHashMap<>();

	private static final Pattern KEY_COLUMN = Pattern.compile("^[A-Z]{2}ID$");

	/**
	 * creates the manager
	 */
	protected AbstractDatabaseManager() {
	}

	// ------------------------------------------------------------- schemas

	/**
	 * declares a logical schema
	 *
	 * @param name the logical name
	 * @param alias a table alias, may be null
	 * @param excludeRegex regular expression of tables hidden from table lists, may be null
	 */
	public void addSchema(String name, String alias, String excludeRegex) {
		schemaEntries.put(name, new SchemaEntry(name, alias, excludeRegex));
	}

	/**
	 * adds a default schema (searched in the order added for unqualified table names)
	 */
	public void addDefaultSchema(String name) {
		if (!defaultSchemas.contains(name)) {
			defaultSchemas.add(name);
		}
	}

	/** returns the logical schema names */
	public String[] getSchemaNames() {
		return schemaEntries.keySet().toArray(new String[0]);
	}

	/** returns the logical schema names */
	@Override
	public String[] getSchemas() {
		return getSchemaNames();
	}

	/** returns the default schema names in search order */
	public String[] getDefaultSchemaNames() {
		return defaultSchemas.toArray(new String[0]);
	}

	/** returns the table exclude expression of a logical schema, null if none */
	public String getExcludeRegex(String schema) {
		final SchemaEntry e = schemaEntries.get(schema);
		return e != null ? e.excludeRegex : null;
	}

	/** sets the application data directory */
	public void setDataDirectory(File dir) {
		this.dataDirectory = dir;
	}

	/** returns the application data directory */
	public File getDataDirectory() {
		return dataDirectory;
	}

	// ------------------------------------------------------------- drivers and setups

	/** registers a driver */
	public void registerDriver(DriverDescriptor descriptor) {
		if (descriptor != null && findDriver(descriptor.getName()) == null) {
			drivers.add(descriptor);
		}
	}

	/** returns the registered drivers */
	@Override
	public DriverDescriptor[] getDrivers() {
		return drivers.toArray(new DriverDescriptor[0]);
	}

	/** returns the driver selected by a driver name or connector type, null if none */
	public DriverDescriptor findDriver(String type) {
		if (type == null) {
			return null;
		}
		for (DriverDescriptor d : drivers) {
			if (d.matches(type)) {
				return d;
			}
		}
		return null;
	}

	/** registers an engine setup under its driver name */
	public void registerSetup(SessionStatus setup) {
		synchronized (setups) {
			setups.put(setup.getDriverName(), setup);
		}
	}

	/** returns the setup registered for a driver name, null if none */
	public SessionStatus getSetup(String driverName) {
		synchronized (setups) {
			return setups.get(driverName);
		}
	}

	/**
	 * returns the status for a connection id or name, driver name or connector type, null if none
	 */
	public SessionStatus getStatus(String dbconn) {
		if (dbconn == null) {
			return null;
		}
		SessionStatus s = getSetup(dbconn);
		if (s != null) {
			return s;
		}
		final DriverDescriptor d = findDriver(dbconn);
		if (d != null && (s = getSetup(d.getName())) != null) {
			return s;
		}
		DatabaseInfo info = getDatabaseInfo(dbconn);
		if (info == null) {
			for (DatabaseInfo i : getDatabaseInfos()) {
				if (dbconn.equals(i.getName(null))) {
					info = i;
					break;
				}
			}
		}
		return info != null ? getSetup(info.getDriverName(null)) : null;
	}

	/** returns all registered setups */
	public SessionStatus[] getStatuses() {
		synchronized (setups) {
			return setups.values().toArray(new SessionStatus[0]);
		}
	}

	// ------------------------------------------------------------- connection descriptions

	/** stores a connection description under its id */
	public void putDatabaseInfo(String id, DatabaseInfo info) {
		synchronized (connectionInfos) {
			connectionInfos.put(id, info);
		}
	}

	/** returns the connection description of an id, null if none */
	public DatabaseInfo getDatabaseInfo(String id) {
		synchronized (connectionInfos) {
			return id == null ? null : connectionInfos.get(id);
		}
	}

	/** returns the connection description a connection was created from, null if none */
	public DatabaseInfo getDatabaseInfo(DatabaseRef ref) {
		if (ref == null) {
			return null;
		}
		final String id = ref.getDatabaseInfoId();
		if (id != null) {
			return getDatabaseInfo(id);
		}
		// a connection made without description: match by driver
		for (DatabaseInfo info : getDatabaseInfos()) {
			if (ref.getClass().getName().equals(info.getDriverName(null))) {
				return info;
			}
		}
		return null;
	}

	/** same as {@link #getDatabaseInfo(DatabaseRef)} */
	public DatabaseInfo getInfo(DatabaseRef ref) {
		return getDatabaseInfo(ref);
	}

	/** same as {@link #getDatabaseInfo(DatabaseRef)} */
	public DatabaseInfo getConnection(DatabaseRef ref) {
		return getDatabaseInfo(ref);
	}

	/** same as {@link #getDatabaseInfo(DatabaseRef)} */
	public DatabaseInfo getLocation(DatabaseRef ref) {
		return getDatabaseInfo(ref);
	}

	/** same as {@link #getDatabaseInfo(DatabaseRef)} */
	public DatabaseInfo getDatabase(DatabaseRef ref) {
		return getDatabaseInfo(ref);
	}

	/** returns all connection descriptions */
	@Override
	public DatabaseInfo[] getDatabaseInfos() {
		synchronized (connectionInfos) {
			return connectionInfos.values().toArray(new DatabaseInfo[0]);
		}
	}

	/**
	 * stores the given connection descriptions (adding new ones, replacing those with the same id);
	 * live connections of changed descriptions get their parameters again
	 * ({@link #applyConnectionProperties(DatabaseRef)})
	 */
	@Override
	public void updateDatabaseInfos(DatabaseInfo[] infos) {
		if (infos == null) {
			return;
		}
		synchronized (connectionInfos) {
			for (DatabaseInfo info : infos) {
				connectionInfos.put(info.getId(null), info);
			}
		}
		applyToRefs();
	}

	private void applyToRefs() {
		for (DatabaseRef ref : databaseRefs) {
			if (getDatabaseInfo(ref) != null) {
				applyConnectionProperties(ref);
			}
		}
	}

	/**
	 * replaces all connection descriptions by the given ones
	 */
	public void setConnections(DatabaseInfo[] infos) {
		if (infos == null) {
			return;
		}
		synchronized (connectionInfos) {
			connectionInfos.clear();
			for (DatabaseInfo info : infos) {
				connectionInfos.put(info.getId(null), info);
			}
		}
		applyToRefs();
	}

	/** same as {@link #putDatabaseInfo(String, DatabaseInfo)} */
	public void addConnection(String id, DatabaseInfo info) {
		putDatabaseInfo(id, info);
	}

	/** removes all connection descriptions */
	public void clearConnections() {
		synchronized (connectionInfos) {
			connectionInfos.clear();
		}
	}

	/**
	 * returns the connection descriptions with the given id, or whose driver is selected by the given
	 * driver name or connector type; empty if there is none
	 */
	public DatabaseInfo[] findConnections(String idOrDriver) {
		final List<DatabaseInfo> found = new ArrayList<>();
		final DriverDescriptor d = findDriver(idOrDriver);
		for (DatabaseInfo info : getDatabaseInfos()) {
			if (idOrDriver != null && (idOrDriver.equals(info.getId(null))
					|| d != null && d.getName().equals(info.getDriverName(null)))) {
				found.add(info);
			}
		}
		return found.toArray(new DatabaseInfo[0]);
	}

	/** sets the connection description selected by the user, may be null */
	public void setSelectedConnection(DatabaseInfo info) {
		this.selectedConnection = info;
	}

	/** returns the connection description selected by the user, may be null */
	public DatabaseInfo getSelectedConnection() {
		return selectedConnection;
	}

	/** returns the name of the connection description of a connection, null if none */
	public String getConnectionName(DatabaseRef ref) {
		final DatabaseInfo info = getDatabaseInfo(ref);
		return info != null ? info.getName(null) : null;
	}

	/** returns if the engine of a driver (or of a connection id) is running */
	public boolean isDatabaseRunning(String driverOrId) {
		final SessionStatus s = getStatus(driverOrId);
		return s != null && s.isRunning();
	}

	/**
	 * shuts the engine of a driver (or of a connection id) down
	 *
	 * @return true if it is shut down
	 */
	public boolean stopDatabase(String driverOrId) {
		final SessionStatus s = getStatus(driverOrId);
		return s != null && s.shutdown();
	}

	/**
	 * returns the connection properties of a description: its PARAM_* entries as strings
	 */
	public Properties toProperties(DatabaseInfo info) {
		final Properties p = new Properties();
		final Config c = info.getConfig();
		for (Map.Entry<String, Object> e : c.getValues().entrySet()) {
			final Object v = e.getValue();
			if (e.getKey().startsWith("PARAM_") && v != null && !(v instanceof Config)) {
				p.setProperty(e.getKey(), v.toString());
			}
		}
		return p;
	}

	// ------------------------------------------------------------- live connections

	/** adds a live connection */
	public void addDatabaseRef(DatabaseRef ref) {
		if (ref != null && !databaseRefs.contains(ref)) {
			databaseRefs.add(ref);
		}
	}

	/** removes a live connection */
	public void removeDatabaseRef(DatabaseRef ref) {
		databaseRefs.remove(ref);
	}

	/** returns a live connection created from the description with the given id, null if none */
	public DatabaseRef getDatabaseRef(String id) {
		if (id == null) {
			return null;
		}
		for (DatabaseRef ref : databaseRefs) {
			if (id.equals(ref.getDatabaseInfoId())) {
				return ref;
			}
		}
		return null;
	}

	/** returns the live connections */
	public DatabaseRef[] getDatabaseRefs() {
		return databaseRefs.toArray(new DatabaseRef[0]);
	}

	/** returns the live connections */
	@Override
	public DatabaseRef[] getDatabases() {
		return getDatabaseRefs();
	}

	/** returns the live connections made by the given driver (class name of the DatabaseRef subclass) */
	public DatabaseRef[] getRefsByDriver(String driverName) {
		final Collection<DatabaseRef> c = new ArrayList<>();
		for (DatabaseRef ref : databaseRefs) {
			if (ref.getClass().getName().equals(driverName)) {
				c.add(ref);
			}
		}
		return c.toArray(new DatabaseRef[0]);
	}

	/**
	 * creates a (not connected) DatabaseRef for a connection description with its driver
	 *
	 * @param info the description
	 * @param register if true it is also added to the live connections
	 * @return the DatabaseRef, null if the driver is not registered
	 */
	public DatabaseRef createDatabaseRef(DatabaseInfo info, boolean register) {
		final DriverDescriptor d = findDriver(info.getDriverName(null));
		if (d == null) {
			return null;
		}
		final DatabaseRef ref = d.create(toProperties(info), this);
		ref.setDatabaseInfoId(info.getId(null));
		for (String s : getSchemaNames()) {
			ref.setSchema(s, info.getSchema(s));
		}
		ref.setDefaultSchemas(getDefaultSchemaNames());
		if (register) {
			addDatabaseRef(ref);
		}
		return ref;
	}

	/** returns the name of a connection for display */
	public String getDisplayName(DatabaseRef ref) {
		if (ref == null) {
			return "";
		}
		final DatabaseInfo info = getDatabaseInfo(ref);
		if (info != null) {
			return info.getDisplayName(ref.getDatabaseName());
		}
		final String n = ref.getDatabaseName();
		return n != null ? n : ref.getClass().getSimpleName();
	}

	/** same as {@link #getDisplayName(DatabaseRef)} */
	public String getName(DatabaseRef ref) {
		return getDisplayName(ref);
	}

	/** same as {@link #getDisplayName(DatabaseRef)} */
	public String getDatabaseName(DatabaseRef ref) {
		return getDisplayName(ref);
	}

	/**
	 * checks that a connection can be used: a lost main connection is opened again
	 *
	 * @return true if it is connected
	 */
	public boolean validate(DatabaseRef ref) {
		return ref != null && ref.getConnection() != null && ref.isConnected();
	}

	/** returns a description of a connection for display: name, driver, database */
	public String getDescription(DatabaseRef ref) {
		final DatabaseInfo info = getDatabaseInfo(ref);
		return info != null ? info.getDescription(getDisplayName(ref)) : getDisplayName(ref);
	}

	/**
	 * refreshes a connection after its description changed: its parameters are applied again and
	 * its table locations are looked up anew
	 */
	public void refresh(DatabaseRef ref) {
		applyConnectionProperties(ref);
		ref.resetTableCache();
	}

	/** returns the user name of a connection (applications may return the logged-in application user) */
	public String getUserName(DatabaseRef ref) {
		return ref == null ? null : ref.getUserName();
	}

	// ------------------------------------------------------------- connect

	/**
	 * connects a DatabaseRef with its URL and registers it
	 *
	 * @param ref the connection
	 * @param updateOnConnect if the schema may be updated (application specific)
	 * @param showDialog if the connection dialog shall be shown (application specific)
	 * @param showOnTest if the dialog is shown in test mode (application specific)
	 * @return true if connected
	 */
	@Override
	public boolean connect(DatabaseRef ref, boolean updateOnConnect, Boolean showDialog, boolean showOnTest) {
		if (ref.open(ref.getConnectionUrl()) != DatabaseRef.OPEN_OK) {
			return false;
		}
		ref.setSchemas(getSchemaNames());
		addDatabaseRef(ref);
		return true;
	}

	/**
	 * prepares a (re)connect: copies the stored PARAM_* entries into the DatabaseRef
	 */
	@Override
	public void prepareConnect(DatabaseRef ref) {
		applyConnectionProperties(ref);
	}

	/**
	 * disconnects all live connections and shuts down the registered engines that are running
	 */
	@Override
	public void close() {
		for (DatabaseRef ref : databaseRefs) {
			try {
				disconnect(ref);
			} catch (RuntimeException e) {
				// go on with the others
			}
		}
		for (SessionStatus s : getStatuses()) {
			try {
				if (s.isRunning()) {
					s.shutdown();
				}
			} catch (RuntimeException e) {
				// go on with the others
			}
		}
	}

	/**
	 * disconnects a DatabaseRef
	 *
	 * @return true if it was connected
	 */
	@Override
	public boolean disconnect(DatabaseRef ref) {
		return ref != null && ref.disconnect();
	}

	/**
	 * copies the PARAM_* entries of the connection's description into its properties
	 *
	 * @return true if applied
	 */
	public boolean applyConnectionProperties(DatabaseRef ref) {
		final DatabaseInfo info = getDatabaseInfo(ref);
		if (info == null) {
			return false;
		}
		ref.getProperties().putAll(toProperties(info));
		return true;
	}

	/**
	 * returns a pooled connection of a DatabaseRef
	 *
	 * @param ref the DatabaseRef
	 * @param key the pool key
	 */
	public Connection getConnection(DatabaseRef ref, String key) {
		return ref.getConnection(key);
	}

	/**
	 * releases the live connections when the manager is discarded
	 */
	@Override
	protected void finalize() {
		for (DatabaseRef ref : databaseRefs) {
			ref.disconnect();
		}
		databaseRefs.clear();
	}

	// ------------------------------------------------------------- audit (change log)

	/**
	 * audits an inserted row. The default accepts it without logging; applications override
	 * this to write the change log (see RecordMapper.logInsert).
	 *
	 * @param ref the database
	 * @param table the table name (unqualified)
	 * @param record the row inserted
	 * @param key the row key, may be null
	 * @return true if accepted
	 */
	public boolean checkInsert(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return true;
	}

	/**
	 * audits an updated row; the default accepts it without logging (see {@link #checkInsert})
	 */
	public boolean checkUpdate(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return true;
	}

	/**
	 * audits a deleted row; the default accepts it without logging (see {@link #checkInsert})
	 */
	public boolean checkDelete(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return true;
	}

	/** same as {@link #checkInsert} */
	public boolean recordInserted(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkInsert} */
	public boolean recordInsert(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkInsert} */
	public boolean processInsert(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkInsert} */
	public boolean onRecordChanged(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkInsert} */
	public boolean logChange(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkInsert} */
	public boolean logInsert(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean logUpdate(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkDelete} */
	public boolean recordDeleted(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkDelete(ref, table, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean logChange(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean createUPDATEChangelog(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean createUpdateChangelog(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean writeUpdateChangelog(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkUpdate} */
	public boolean writeChangelog(DatabaseRef ref, String table, DbRecord oldRecord, DbRecord record, Integer key) {
		return checkUpdate(ref, table, oldRecord, record, key);
	}

	/** same as {@link #checkDelete} */
	public boolean createDELETEChangelog(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkDelete(ref, table, record, key);
	}

	/** same as {@link #checkDelete} */
	public boolean createDeleteChangelog(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkDelete(ref, table, record, key);
	}

	/** same as {@link #checkDelete} */
	public boolean writeDeleteChangelog(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkDelete(ref, table, record, key);
	}

	/** same as {@link #checkDelete} */
	public boolean processDelete(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkDelete(ref, table, record, key);
	}

	// ------------------------------------------------------------- inserting records

	/**
	 * inserts a record built in memory (see {@link DbRecord#insert(Connection)}) and hands it to the
	 * insert listeners registered for the database; without listeners it is audited by
	 * {@link #checkInsert}
	 *
	 * @return true if inserted
	 */
	public boolean insert(DatabaseRef ref, DbRecord record) {
		final Connection c;
		try {
			c = ref.getConnection(ref.getConnectionKey());
		} catch (RuntimeException e) {
			return false;
		}
		try {
			record.insert(c);
		} catch (java.sql.SQLException e) {
			System.err.println("Record not inserted into " + record.getTableName() + ": " + e.getMessage());
			return false;
		} finally {
			ref.releaseConnection(c, ref.getConnectionKey());
		}
		final Integer key = recordKey(record);
		final DeviceListener[] listeners;
		synchronized (insertListeners) {
			final Map<Object, DeviceListener> m = insertListeners.get(ref);
			listeners = m == null ? new DeviceListener[0] : m.values().toArray(new DeviceListener[0]);
		}
		if (listeners.length == 0) {
			checkInsert(ref, record.getTableName(), record, key);
		}
		for (DeviceListener l : listeners) {
			l.recordInserted(ref, record.getTableName(), record, key);
		}
		return true;
	}

	/** same as {@link #insert(DatabaseRef, DbRecord)} */
	public boolean addRecord(DatabaseRef ref, DbRecord record) {
		return insert(ref, record);
	}

	/** same as {@link #checkInsert}: the insert listener form of the audit */
	public boolean insert(DatabaseRef ref, String table, DbRecord record, Integer key) {
		return checkInsert(ref, table, record, key);
	}

	/**
	 * returns the key of a record: the value of its column named like MXID (two letters + ID)
	 */
	protected static Integer recordKey(DbRecord record) {
		for (String col : record.getColumns()) {
			if (KEY_COLUMN.matcher(col).matches()) {
				return record.get(col, Integer.class);
			}
		}
		return null;
	}

	/**
	 * registers the insert listener of an owner (e.g. a logging charger slot) for a database;
	 * it receives the records inserted with {@link #insert(DatabaseRef, DbRecord)}
	 */
	public void startMonitoring(Object owner, DatabaseRef ref, DeviceListener listener) {
		synchronized (insertListeners) {
			insertListeners.computeIfAbsent(ref, r -> new LinkedHashMap<>()).put(owner, listener);
		}
	}

	/** same as {@link #startMonitoring(Object, DatabaseRef, DeviceListener)} */
	public void addChangeListener(Object owner, DatabaseRef ref, RecordListener listener) {
		startMonitoring(owner, ref, listener::recordInserted);
	}

	/** same as {@link #startMonitoring(Object, DatabaseRef, DeviceListener)} */
	public void addListener(Object owner, DatabaseRef ref, DataChangeListener listener) {
		startMonitoring(owner, ref, listener::recordInserted);
	}

	/**
	 * removes the insert listener of an owner for a database
	 */
	public void stopMonitoring(Object owner, DatabaseRef ref) {
		synchronized (insertListeners) {
			final Map<Object, DeviceListener> m = insertListeners.get(ref);
			if (m != null) {
				m.remove(owner);
				if (m.isEmpty()) {
					insertListeners.remove(ref);
				}
			}
		}
	}

	/** same as {@link #stopMonitoring(Object, DatabaseRef)} */
	public void removeChangeListener(Object owner, DatabaseRef ref) {
		stopMonitoring(owner, ref);
	}

	/** same as {@link #stopMonitoring(Object, DatabaseRef)} */
	public void removeListener(Object owner, DatabaseRef ref) {
		stopMonitoring(owner, ref);
	}
}
