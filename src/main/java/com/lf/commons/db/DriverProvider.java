package com.lf.commons.db;

/**
 * Provides the registered database drivers.
 */
public interface DriverProvider {

	/**
	 * returns the registered drivers
	 */
	DriverDescriptor[] getDrivers();
}
