package com.lf.commons.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats log records as one line each: time, level, thread, message
 * (the message last, so that a line ends with the message text), followed by
 * the stack trace of a thrown exception.
 */
public class LogFormatter extends Formatter {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
			.withZone(ZoneId.systemDefault());

	/**
	 * Creates the formatter.
	 */
	public LogFormatter() {
	}

	/**
	 * Formats one record.
	 *
	 * @param record the record
	 * @return the formatted lines
	 */
	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder(128);
		sb.append(TIME.format(Instant.ofEpochMilli(record.getMillis()))).append(' ');
		sb.append(record.getLevel().getName()).append(' ');
		sb.append('[').append(Thread.currentThread().getName()).append("] ");
		sb.append(formatMessage(record));
		sb.append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			try (PrintWriter pw = new PrintWriter(sw)) {
				record.getThrown().printStackTrace(pw);
			}
			sb.append(sw);
		}
		return sb.toString();
	}
}
