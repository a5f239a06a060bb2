package com.lf.commons.db.update;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schema properties of a database: the key/value rows of the schema property table
 * (SYSSCHEMAPROP: SPKEY, SPVALUE). {@link #SCHEMA_VERSION} holds the program version the schema
 * was last updated for, {@link #UPDATE_LEVEL} the version of the last update step applied.
 * A database without the table (not created yet) has no properties.
 */
public class SchemaProps {

	/** key of the program version the schema was last updated for */
	public static final String SCHEMA_VERSION = "SCHEMA_VERSION";
	/** key of the version of the last update step applied */
	public static final String UPDATE_LEVEL = "UPDATE_LEVEL";
	/** key of the time of the last update */
	public static final String UPDATED = "UPDATED";
	/** the key column of the schema property table */
	public static final String KEY_COLUMN = "SPKEY";
	/** the value column of the schema property table */
	public static final String VALUE_COLUMN = "SPVALUE";

	private final Map<String, String> props = new LinkedHashMap<>();

	/**
	 * creates empty schema properties; fill them with {@link #readProps(Connection, String)}
	 */
	public SchemaProps() {
		super();
	}

	/**
	 * reads the properties with the given query (key and value as first and second column),
	 * replacing those read before. A missing table leaves the properties empty.
	 *
	 * @param conn the connection
	 * @param sql the query, e.g. <tt>select SPKEY, SPVALUE from BATTMANSYS.SYSSCHEMAPROP</tt>
	 * @return true if the query could be run
	 */
	public synchronized boolean readProps(Connection conn, String sql) {
		props.clear();
		if (conn == null || sql == null) {
			return false;
		}
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				final String key = rs.getString(1);
				if (key != null) {
					final String value = rs.getString(2);
					props.put(key.trim(), value == null ? null : value.trim());
				}
			}
			return true;
		} catch (SQLException e) {
			// no schema yet
			return false;
		}
	}

	/**
	 * returns the properties (live map)
	 */
	public Map<String, String> getProps() {
		return props;
	}

	/**
	 * returns the program version the schema was last updated for, null if unknown
	 */
	public String getSchemaVersion() {
		return props.get(SCHEMA_VERSION);
	}

	/**
	 * returns the version of the last update step applied, 0 if none
	 */
	public int getUpdateLevel() {
		try {
			final String v = props.get(UPDATE_LEVEL);
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return props.toString();
	}
}
