package com.lf.commons.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A database row held in memory: column name to value, in column order, plus the table it
 * belongs to. A record built by hand (see MxDataQueries.createMxDataRecord) also knows the
 * query that opens an updatable result set for inserting it, and a {@link RecordProcessor}
 * that sets its id before it is inserted ({@link #insert(Connection)}).
 */
public class DbRecord {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private DatabaseRef connector;
	private String tableName;
	private String insertQuery;
	private String selectSql;
	private RecordProcessor idUpdater;

	/**
	 * creates an empty record
	 */
	public DbRecord() {
	}

	/** sets the database the record belongs to */
	public void setConnector(DatabaseRef connector) {
		this.connector = connector;
	}

	/** returns the database the record belongs to */
	public DatabaseRef getDatabase() {
		return connector;
	}

	/** returns the database the record belongs to */
	public DatabaseRef getDatabaseRef() {
		return connector;
	}

	/** sets the (unqualified) table name */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** returns the (unqualified) table name */
	public String getTableName() {
		return tableName;
	}

	/** sets the query opening an updatable result set into which the record is inserted */
	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	/** returns the insert query */
	public String getInsertQuery() {
		return insertQuery;
	}

	/** sets the SQL the record was read with */
	public void setSelectSql(String selectSql) {
		this.selectSql = selectSql;
	}

	/** returns the SQL the record was read with, or the insert query */
	public String getSelectSql() {
		return selectSql != null ? selectSql : insertQuery;
	}

	/** sets the processor that sets the id before inserting */
	public void setIdUpdater(RecordProcessor idUpdater) {
		this.idUpdater = idUpdater;
	}

	/** returns the processor that sets the id before inserting */
	public RecordProcessor getIdUpdater() {
		return idUpdater;
	}

	/** sets a string value */
	public void setString(String column, String value) {
		setValue(column, value);
	}

	/** sets an int value */
	public void setInt(String column, int value) {
		setValue(column, Integer.valueOf(value));
	}

	/** sets a double value */
	public void setDouble(String column, double value) {
		setValue(column, Double.valueOf(value));
	}

	/** sets a binary value */
	public void setBytes(String column, byte[] value) {
		setValue(column, value);
	}

	/** sets a timestamp value */
	public void setTimestamp(String column, Timestamp value) {
		setValue(column, value);
	}

	/** sets a value; column names are case-insensitive (stored upper case) */
	public void setValue(String column, Object value) {
		values.put(column.toUpperCase(), value);
	}

	/** returns if the record holds no value */
	public boolean isEmpty() {
		return values.isEmpty();
	}

	/** returns the column names in order */
	public Set<String> getColumns() {
		return Collections.unmodifiableSet(values.keySet());
	}

	/** returns the values by column, in order */
	public Map<String, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}

	/** returns if the record has the given column */
	public boolean contains(String column) {
		return values.containsKey(column.toUpperCase());
	}

	/** returns the raw value of a column, null if absent */
	public Object get(String column) {
		return values.get(column.toUpperCase());
	}

	/**
	 * returns the value of a column converted to the given type, null if absent or not convertible
	 */
	public <T> T get(String column, Class<T> type) {
		return getValue(column, type, null);
	}

	/**
	 * returns the value of a column converted to the given type, def if absent or not convertible
	 */
	public <T> T get(String column, Class<T> type, T def) {
		return getValue(column, type, def);
	}

	/** same as {@link #get(String, Class)} */
	public <T> T getTyped(String column, Class<T> type) {
		return getValue(column, type, null);
	}

	/** same as {@link #get(String, Class, Object)} */
	public <T> T getOrDefault(String column, Class<T> type, T def) {
		return getValue(column, type, def);
	}

	/** same as {@link #get(String, Class)} */
	public <T> T getValue(String column, Class<T> type) {
		return getValue(column, type, null);
	}

	/**
	 * returns the value of a column converted to the given type, def if absent or not convertible
	 */
	public <T> T getValue(String column, Class<T> type, T def) {
		final Object v = get(column);
		if (v == null) {
			return def;
		}
		final Object c = convert(v, type);
		return c == null ? def : type.cast(c);
	}

	/** returns an int value, 0 if absent */
	public int getInt(String column) {
		return getInt(column, 0);
	}

	/** returns an int value, def if absent */
	public int getInt(String column, int def) {
		final Integer i = getValue(column, Integer.class, null);
		return i == null ? def : i.intValue();
	}

	/** same as {@link #getInt(String, int)} */
	public int getIntOrDefault(String column, int def) {
		return getInt(column, def);
	}

	/** returns a double value, 0 if absent */
	public double getDouble(String column) {
		final Double d = getValue(column, Double.class, null);
		return d == null ? 0d : d.doubleValue();
	}

	/**
	 * inserts the record: runs the id updater, opens the insert query as updatable result set
	 * and inserts a row holding the values of this record.
	 *
	 * @param conn the connection to use
	 */
	public void insert(Connection conn) throws SQLException {
		if (idUpdater != null) {
			idUpdater.process(this);
		}
		String sql = insertQuery;
		if (sql == null) {
			sql = "select * from " + (connector != null ? connector.getTableName(tableName) : tableName) + " where 1=0";
		}
		try (java.sql.Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = st.executeQuery(sql)) {
			rs.moveToInsertRow();
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (e.getValue() == null) {
					rs.updateNull(e.getKey());
				} else {
					rs.updateObject(e.getKey(), e.getValue());
				}
			}
			rs.insertRow();
		}
	}

	/**
	 * converts a value to the given type, null if not possible
	 */
	static Object convert(Object v, Class<?> type) {
		if (v == null || type == null || type == Object.class || type.isInstance(v)) {
			return v;
		}
		try {
			if (type == String.class) {
				if (v instanceof byte[]) {
					return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
				}
				if (v instanceof char[]) {
					return new String((char[]) v);
				}
				return v.toString();
			}
			if (type == Integer.class || type == int.class) {
				return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf(v.toString().trim());
			}
			if (type == Long.class || type == long.class) {
				return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
			}
			if (type == Double.class || type == double.class) {
				return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(v.toString().trim());
			}
			if (type == Float.class || type == float.class) {
				return v instanceof Number ? Float.valueOf(((Number) v).floatValue()) : Float.valueOf(v.toString().trim());
			}
			if (type == BigDecimal.class) {
				return new BigDecimal(v.toString().trim());
			}
			if (type == Boolean.class || type == boolean.class) {
				final String s = v.toString().trim();
				return Boolean.valueOf("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s));
			}
			if (type == Character.class || type == char.class) {
				final String s = v.toString();
				return s.isEmpty() ? null : Character.valueOf(s.charAt(0));
			}
			if (type == byte[].class) {
				if (v instanceof String) {
					return ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				}
				return null;
			}
			if (type == char[].class) {
				return v.toString().toCharArray();
			}
			if (type == Timestamp.class && v instanceof java.util.Date) {
				return new Timestamp(((java.util.Date) v).getTime());
			}
			if (type == java.sql.Date.class && v instanceof java.util.Date) {
				return new java.sql.Date(((java.util.Date) v).getTime());
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}

	@Override
	public String toString() {
		return (tableName != null ? tableName : "") + values;
	}
}
