package com.lf.commons.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Static date helpers working in the default time zone.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * Returns the number of calendar days from one date to another.
	 *
	 * @param from the first date
	 * @param to the second date
	 * @return the days (negative if to is before from)
	 */
	public static int daysBetween(Date from, Date to) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
	}

	/**
	 * Returns the time from one date to another in minutes.
	 *
	 * @param from the first date
	 * @param to the second date
	 * @return the minutes, with fraction (negative if to is before from)
	 */
	public static double minutesBetween(Date from, Date to) {
		return (to.getTime() - from.getTime()) / 60000d;
	}

	/**
	 * Returns the start (midnight) of the day of a date.
	 *
	 * @param date the date
	 * @return a new date at 00:00:00.000 of the same day
	 */
	public static Date toStartOfDay(Date date) {
		return Date.from(toLocalDate(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate toLocalDate(Date date) {
		return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
