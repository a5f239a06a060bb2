package com.lf.commons.db;

import com.lf.commons.config.Config;

import java.util.UUID;

/**
 * The stored description of a database connection: a {@link Config} holding the connection
 * variables (<tt>VAR_CONNECTION_ID</tt>, <tt>VAR_CONNECTION_NAME</tt>, <tt>VAR_CONNECTOR_TYPE</tt>,
 * <tt>VAR_READONLY</tt>, <tt>VAR_EXPERT_*</tt>) and the driver parameters (<tt>PARAM_DB_*</tt>,
 * with <tt>PARAM_DB_SCHEMAS</tt> mapping logical to physical schema names).
 */
public class DatabaseInfo {

	/** key of the connection id */
	public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
	/** key of the connection name */
	public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
	/** key of the connector (driver) type */
	public static final String VAR_CONNECTOR_TYPE = "VAR_CONNECTOR_TYPE";
	/** key of the schema mapping */
	public static final String PARAM_DB_SCHEMAS = "PARAM_DB_SCHEMAS";

	private final Config config;
	private final AbstractDatabaseManager manager;
	private final String[] schemas;

	/**
	 * creates a connection description for the given logical schemas; a missing connection id is generated
	 *
	 * @param schemas the logical schema names the application needs
	 * @param config the connection variables and parameters
	 * @param manager the owning manager
	 */
	public DatabaseInfo(String[] schemas, Config config, AbstractDatabaseManager manager) {
		this.schemas = schemas == null ? new String[0] : schemas.clone();
		this.config = config == null ? new Config() : config;
		this.manager = manager;
		if (this.config.get(VAR_CONNECTION_ID, String.class, null) == null) {
			this.config.put(VAR_CONNECTION_ID, UUID.randomUUID().toString());
		}
	}

	/**
	 * creates a connection description with the given id
	 *
	 * @param id the connection id
	 * @param config the connection variables and parameters
	 * @param manager the owning manager
	 */
	public DatabaseInfo(String id, Config config, AbstractDatabaseManager manager) {
		this.config = config == null ? new Config() : config;
		this.manager = manager;
		this.schemas = manager != null ? manager.getSchemaNames() : new String[0];
		this.config.put(VAR_CONNECTION_ID, id);
	}

	/** returns the configuration */
	public Config getConfig() {
		return config;
	}

	/** returns the owning manager */
	public AbstractDatabaseManager getManager() {
		return manager;
	}

	private String getString(String key, String def) {
		final Object o = config.get(key, String.class, null);
		return o == null ? def : o.toString();
	}

	/** returns the connection id */
	public String getId(String def) {
		return getString(VAR_CONNECTION_ID, def);
	}

	/** returns the connection id (the key of the connection in the manager) */
	public String getKey(String def) {
		return getId(def);
	}

	/** same as {@link #getKey(String)} */
	public String getIdentifier(String def) {
		return getKey(def);
	}

	/** returns the connection name */
	public String getName(String def) {
		return getString(VAR_CONNECTION_NAME, def);
	}

	/** returns the name shown to the user */
	public String getDisplayName(String def) {
		return getName(def);
	}

	/** returns a description: name, driver and database */
	public String getDescription(String def) {
		final String name = getName(null);
		if (name == null) {
			return def;
		}
		final StringBuilder sb = new StringBuilder(name);
		final DriverDescriptor d = manager != null ? manager.findDriver(getString(VAR_CONNECTOR_TYPE, null)) : null;
		if (d != null) {
			sb.append(" (").append(d.getDisplayName());
			final String db = getString("PARAM_DB_NAME", null);
			if (db != null) {
				sb.append(", ").append(db);
			}
			final String host = getString("PARAM_DB_HOST", null);
			if (host != null) {
				sb.append(" @ ").append(host);
			}
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * returns the driver name: the name of the registered driver selected by the connector type,
	 * else the connector type itself
	 */
	public String getDriverName(String def) {
		final String type = getString(VAR_CONNECTOR_TYPE, null);
		if (type == null) {
			return def;
		}
		final DriverDescriptor d = manager != null ? manager.findDriver(type) : null;
		return d != null ? d.getName() : type;
	}

	/** returns the connection URL built by the driver, def if it cannot be built */
	public String getUrl(String def) {
		final String url = getString("PARAM_DB_URL", null);
		if (url != null) {
			return url;
		}
		try {
			final DriverDescriptor d = manager != null ? manager.findDriver(getString(VAR_CONNECTOR_TYPE, null)) : null;
			if (d != null) {
				final DatabaseRef ref = d.create(manager.toProperties(this), manager);
				final String u = ref.getConnectionUrl();
				if (u != null) {
					return u;
				}
			}
		} catch (RuntimeException e) {
			// no URL
		}
		return def;
	}

	/** returns the user name */
	public String getUserName(String def) {
		return getString("PARAM_DB_USER", def);
	}

	/** returns the password */
	public String getPassword(String def) {
		return getString("PARAM_DB_USER_PWD", def);
	}

	/** sets the password */
	public void setPassword(String password) {
		config.put("PARAM_DB_USER_PWD", password == null ? "" : password);
	}

	/** returns the physical name of a logical schema, the logical name if not mapped */
	public String getSchema(String logical) {
		final Object o = config.get(PARAM_DB_SCHEMAS, Config.class, null);
		if (o instanceof Config) {
			final Object v = ((Config) o).get(logical, String.class, null);
			if (v != null && !v.toString().isEmpty()) {
				return v.toString();
			}
		}
		return logical;
	}

	/** returns the logical schema names */
	public String[] getSchemas() {
		return schemas.clone();
	}

	/** returns the query / wait timeout in seconds (VAR_EXPERT_MAX_WAIT_SECONDS) if enabled, else def */
	public int getTimeout(int def) {
		if (config.getBoolean("VAR_EXPERT_MAX_WAIT", false)) {
			return config.getInt("VAR_EXPERT_MAX_WAIT_SECONDS", def);
		}
		return def;
	}

	/** returns if reconnecting is retried (VAR_EXPERT_AUTO_RECONNECT) */
	public boolean isRetryEnabled(boolean def) {
		return config.getBoolean("VAR_EXPERT_AUTO_RECONNECT", def);
	}

	/** returns if the connection dialog is shown before connecting (VAR_EXPERT_DISPLAY_BEFORE) */
	public boolean isDialogRequired(boolean def) {
		return config.getBoolean("VAR_EXPERT_DISPLAY_BEFORE", def) || !isComplete();
	}

	/** returns if the connection is read-only (VAR_READONLY) */
	public boolean isReadOnly(boolean def) {
		return config.getBoolean("VAR_READONLY", def);
	}

	/** returns if keep-alive is enabled (VAR_EXPERT_KEEP_ALIVE) */
	public boolean isKeepAliveEnabled(boolean def) {
		return config.getBoolean("VAR_EXPERT_KEEP_ALIVE", def);
	}

	/** returns if keep-alive uses PING (VAR_EXPERT_KEEP_ALIVE_PING) rather than a query */
	public boolean usePing(boolean def) {
		if (config.getBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false)) {
			return false;
		}
		return config.getBoolean("VAR_EXPERT_KEEP_ALIVE_PING", def);
	}

	/** returns the keep-alive interval in seconds */
	public int getKeepAliveInterval(int def) {
		return config.getInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", def);
	}

	/** returns if the driver of this connection is registered */
	public boolean isAvailable() {
		return manager != null && manager.findDriver(getString(VAR_CONNECTOR_TYPE, null)) != null;
	}

	/** returns if the description holds everything needed to connect (name and connector type) */
	public boolean isComplete() {
		return getName(null) != null && getString(VAR_CONNECTOR_TYPE, null) != null;
	}

	/**
	 * checks that every given schema is mapped to a physical schema
	 *
	 * @return null if valid, else the error text
	 */
	public String validate(String[] schemaNames, AbstractDatabaseManager dbm) {
		if (getString(VAR_CONNECTOR_TYPE, null) == null) {
			return "No connector type";
		}
		if (schemaNames != null) {
			for (String s : schemaNames) {
				final String p = getSchema(s);
				if (p == null || p.isEmpty()) {
					return "Schema " + s + " not mapped";
				}
			}
		}
		return null;
	}

	/**
	 * checks that the driver of this connection is among the given drivers
	 *
	 * @return null if valid, else the error text
	 */
	public String validate(DriverDescriptor[] drivers, AbstractDatabaseManager dbm) {
		final String type = getString(VAR_CONNECTOR_TYPE, null);
		if (drivers != null) {
			for (DriverDescriptor d : drivers) {
				if (d.matches(type)) {
					return validate(dbm != null ? dbm.getSchemaNames() : null, dbm);
				}
			}
		}
		return "Driver not available: " + type;
	}

	@Override
	public String toString() {
		return getName("?");
	}
}
