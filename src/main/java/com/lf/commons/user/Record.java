package com.lf.commons.user;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user (or other) record: an id and named values.
 */
public class Record {

	private final int id;
	private final Map<String, String> values;

	/**
	 * creates a record
	 *
	 * @param id the id (row key)
	 * @param values the values by name
	 */
	public Record(int id, Map<String, String> values) {
		this.id = id;
		this.values = values == null ? new LinkedHashMap<>() : new LinkedHashMap<>(values);
	}

	/** returns the id (row key) */
	public int getId() {
		return id;
	}

	/** returns a value, null if absent */
	public String getValue(String name) {
		return values.get(name);
	}

	/** same as {@link #getValue(String)} */
	public String getString(String name) {
		return getValue(name);
	}

	/** returns the values by name */
	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(values);
	}

	@Override
	public String toString() {
		return id + "" + values;
	}
}
