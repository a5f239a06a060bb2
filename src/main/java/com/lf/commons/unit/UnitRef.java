package com.lf.commons.unit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A reference to a registered unit (an object whose state is kept in the configuration under a name).
 * The class also keeps the registry of all units by name.
 */
public class UnitRef {

	private static final Map<String, UnitRef> UNITS = new ConcurrentHashMap<>();

	private final String name;
	private final Object unit;

	/**
	 * Creates a reference to a unit.
	 */
	public UnitRef(String name, Object unit) {
		this.name = name;
		this.unit = unit;
	}

	/**
	 * Registers a unit under a name (replacing a unit of the same name) and returns its reference.
	 */
	public static UnitRef register(String name, Object unit) {
		UnitRef ref = new UnitRef(name, unit);
		UNITS.put(name, ref);
		return ref;
	}

	/**
	 * Removes the unit of a name from the registry and returns its reference, or null.
	 */
	public static UnitRef unregister(String name) {
		return name == null ? null : UNITS.remove(name);
	}

	/**
	 * Returns the reference of a registered unit, or null.
	 */
	public static UnitRef find(String name) {
		return name == null ? null : UNITS.get(name);
	}

	/**
	 * Returns the unit registered under a name, or null.
	 */
	public static Object get(String name) {
		UnitRef ref = find(name);
		return ref == null ? null : ref.unit;
	}

	/**
	 * Returns true if a unit is registered under the name.
	 */
	public static boolean isAvailable(String name) {
		return find(name) != null;
	}

	/**
	 * Returns the name of the unit.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the unit.
	 */
	public Object getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return name;
	}
}
