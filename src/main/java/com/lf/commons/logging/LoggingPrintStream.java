package com.lf.commons.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A print stream that sends each line written to it to a logger, e.g. to pipe
 * System.out and System.err into the log file.
 */
public class LoggingPrintStream extends PrintStream {

	/**
	 * Creates the stream.
	 *
	 * @param logger the logger receiving the lines
	 * @param level the level of the log records
	 * @param channel the name of the channel, put in front of each line (e.g. "out")
	 */
	public LoggingPrintStream(Logger logger, Level level, String channel) {
		super(new LineLogger(logger, level, channel), true, Charset.defaultCharset());
	}

	private static final class LineLogger extends OutputStream {

		private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

		private final Logger logger;
		private final Level level;
		private final String channel;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream(256);

		LineLogger(Logger logger, Level level, String channel) {
			this.logger = logger;
			this.level = level;
			this.channel = channel;
		}

		@Override
		public synchronized void write(int b) {
			if (b == '\n') {
				emit();
			} else if (b != '\r') {
				line.write(b);
			}
		}

		@Override
		public synchronized void flush() {
			// a line is logged when it is complete
		}

		@Override
		public synchronized void close() {
			if (line.size() > 0) {
				emit();
			}
		}

		private void emit() {
			String text = line.toString(Charset.defaultCharset());
			line.reset();
			if (ACTIVE.get()) {
				return; // a handler wrote to this stream while logging: drop instead of looping
			}
			ACTIVE.set(Boolean.TRUE);
			try {
				logger.log(level, "[" + channel + "] " + text);
			} finally {
				ACTIVE.set(Boolean.FALSE);
			}
		}
	}
}
