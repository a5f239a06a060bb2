package com.lf.commons.util;

import java.util.Date;

/**
 * Static date helpers; see {@link DateUtil}.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Returns the start (midnight) of the day of a date.
	 *
	 * @param date the date (null gives null)
	 * @return a new date without time of day
	 */
	public static Date stripTime(Date date) {
		return date == null ? null : DateUtil.toStartOfDay(date);
	}
}
