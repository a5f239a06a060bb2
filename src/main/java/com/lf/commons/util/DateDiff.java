package com.lf.commons.util;

import java.time.Duration;
import java.util.Date;

/**
 * The time between two dates and its display as "... ago".
 */
public final class DateDiff {

	private DateDiff() {
	}

	/**
	 * Returns the time from one date to another.
	 *
	 * @param from the earlier date
	 * @param to the later date
	 * @return the duration
	 */
	public static Duration between(Date from, Date to) {
		return Duration.ofMillis(to.getTime() - from.getTime());
	}

	/**
	 * Formats a duration in the past, e.g. "3 days ago" or "just now".
	 *
	 * @param duration the duration
	 * @param detailed false: only the largest unit; true: days, hours and minutes
	 * @return the text
	 */
	public static String format(Duration duration, boolean detailed) {
		Duration d = duration.isNegative() ? duration.negated() : duration;
		long days = d.toDays();
		long hours = d.toHoursPart();
		long minutes = d.toMinutesPart();
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(unit(days, "day"));
		}
		if (hours > 0 && (detailed || sb.length() == 0)) {
			sb.append(sb.length() > 0 ? " " : "").append(unit(hours, "hour"));
		}
		if (minutes > 0 && (detailed || sb.length() == 0)) {
			sb.append(sb.length() > 0 ? " " : "").append(unit(minutes, "minute"));
		}
		if (sb.length() == 0) {
			return "just now";
		}
		return sb.append(duration.isNegative() ? " from now" : " ago").toString();
	}

	private static String unit(long count, String name) {
		return count + " " + name + (count == 1 ? "" : "s");
	}
}
