/*
 * Stand-in for the install4j runtime API class com.install4j.api.update.UpdateSchedule
 * (the install4j runtime is not available from Maven Central). Only the members this program uses.
 */
package com.install4j.api.update;

/**
 * How often the installed program looks for updates.<br><br>
 */
public enum UpdateSchedule {
	/** On every start */
	ON_EVERY_START,
	/** Once a day */
	DAILY,
	/** Once a week */
	WEEKLY,
	/** Once a month */
	MONTHLY,
	/** Never */
	NEVER
}
