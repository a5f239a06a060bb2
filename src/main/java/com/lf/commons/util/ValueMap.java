package com.lf.commons.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * A map that keeps its entries in insertion order and offers the
 * Hashtable-style and list-style accessors the application uses.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class ValueMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty map.
	 */
	public ValueMap() {
		super();
	}

	/**
	 * Creates an empty map with the given initial capacity.
	 *
	 * @param initialCapacity the initial capacity (0 is allowed)
	 */
	public ValueMap(int initialCapacity) {
		super(Math.max(initialCapacity, 1));
	}

	/**
	 * Tells whether a value is stored in this map (like Hashtable.contains).
	 *
	 * @param value the value to look for
	 * @return true if some key maps to the value
	 */
	public boolean contains(Object value) {
		return containsValue(value);
	}

	/**
	 * Returns the keys in insertion order as enumeration.
	 *
	 * @return key enumeration
	 */
	public Enumeration<K> keys() {
		return Collections.enumeration(keyList());
	}

	/**
	 * Returns a copy of the keys in insertion order.
	 *
	 * @return key list
	 */
	public List<K> getKeys() {
		return keyList();
	}

	/**
	 * Returns a copy of the values in insertion order.
	 *
	 * @return value list
	 */
	public List<V> getValues() {
		return valueList();
	}

	/**
	 * Returns a copy of the keys in insertion order.
	 *
	 * @return key list
	 */
	public List<K> keyList() {
		return new ArrayList<>(keySet());
	}

	/**
	 * Returns a copy of the values in insertion order.
	 *
	 * @return value list
	 */
	public List<V> valueList() {
		return new ArrayList<>(values());
	}

	/**
	 * Returns a copy of the values in insertion order as vector.
	 *
	 * @return value vector
	 */
	public Vector<V> valueVector() {
		return new Vector<>(values());
	}
}
