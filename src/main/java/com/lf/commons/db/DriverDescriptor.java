package com.lf.commons.db;

import java.util.Properties;
import java.util.function.BiFunction;

/**
 * Describes a database driver (a {@link DatabaseRef} subclass) for
 * {@link AbstractDatabaseManager#registerDriver(DriverDescriptor)}: its name (the class name of the
 * DatabaseRef subclass), a display name, the connector types that select it (the value of
 * <tt>VAR_CONNECTOR_TYPE</tt> in a {@link DatabaseInfo}) and a factory that creates the DatabaseRef.
 */
public class DriverDescriptor {

	private final String name;
	private final String displayName;
	private final String[] connectorTypes;
	private final BiFunction<Properties, AbstractDatabaseManager, DatabaseRef> factory;

	/**
	 * creates a descriptor
	 *
	 * @param name the class name of the DatabaseRef subclass
	 * @param displayName the name shown to the user
	 * @param connectorTypes further names that select this driver (e.g. connector class names)
	 * @param factory creates the DatabaseRef from the connection properties and the manager
	 */
	public DriverDescriptor(String name, String displayName, String[] connectorTypes,
			BiFunction<Properties, AbstractDatabaseManager, DatabaseRef> factory) {
		this.name = name;
		this.displayName = displayName;
		this.connectorTypes = connectorTypes == null ? new String[0] : connectorTypes;
		this.factory = factory;
	}

	/** returns the driver name (class name of the DatabaseRef subclass) */
	public String getName() {
		return name;
	}

	/** returns the display name */
	public String getDisplayName() {
		return displayName;
	}

	/** returns the connector types selecting this driver */
	public String[] getConnectorTypes() {
		return connectorTypes.clone();
	}

	/**
	 * returns if the given driver name or connector type selects this driver
	 */
	public boolean matches(String type) {
		if (type == null) {
			return false;
		}
		if (type.equals(name)) {
			return true;
		}
		for (String t : connectorTypes) {
			if (type.equals(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * creates a DatabaseRef for the given connection properties
	 */
	public DatabaseRef create(Properties props, AbstractDatabaseManager manager) {
		return factory.apply(props, manager);
	}

	@Override
	public String toString() {
		return displayName != null ? displayName : name;
	}
}
