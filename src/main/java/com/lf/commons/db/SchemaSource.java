package com.lf.commons.db;

/**
 * Provides the logical schema names an application works with.
 */
public interface SchemaSource {

	/**
	 * returns the logical schema names
	 */
	String[] getSchemas();
}
