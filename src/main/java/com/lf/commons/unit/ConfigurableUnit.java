package com.lf.commons.unit;

import com.lf.commons.config.Config;
import com.lf.commons.registry.RegisteredUnit;

/**
 * A unit whose state is kept in the configuration: when registered it is given its {@link Config}
 * to restore its state ({@link #configureUnit(String, Config)}), and before the configuration is saved it
 * writes its state back ({@link #storeUnit(String, Config)}).
 */
public interface ConfigurableUnit extends RegisteredUnit {

	/**
	 * Restores the unit's state from the configuration; keys start with the unit name.
	 */
	default void configureUnit(String unitName, Config config) {
	}

	/**
	 * Stores the unit's state in the configuration; keys start with the unit name.
	 */
	default void storeUnit(String unitName, Config config) {
	}

	/**
	 * Shows the unit's data anew.
	 */
	default void refresh() {
	}

	/**
	 * Called when the unit has been registered under the name.
	 */
	default void unitRegistered(UnitRef ref, String unitName) {
	}

	/**
	 * Called when the unit has been removed from the registry.
	 */
	default void unitUnregistered(UnitRef ref, String unitName) {
	}
}
