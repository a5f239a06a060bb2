package com.lf.commons.db.update;

/**
 * The part of an update script that an {@link UpdateCondition} decides about: one versioned
 * step of a {@link DatabaseUpdate}.
 */
public interface ConditionTarget {

	/**
	 * returns the version of the step
	 */
	int getVersion();

	/**
	 * returns the description of the step, may be empty
	 */
	String getDescription();
}
