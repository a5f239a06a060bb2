package com.lf.commons.db;

/**
 * Processes a record before it is written, e.g. sets its id from a sequence.
 */
@FunctionalInterface
public interface RecordProcessor {

	/**
	 * processes the given record
	 */
	void process(DbRecord record);
}
