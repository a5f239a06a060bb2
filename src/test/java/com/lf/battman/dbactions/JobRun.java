package com.lf.battman.dbactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.lf.battman.gui.ProgramDriver;

/** Runs the program for the job tests, in a JVM of its own, and checks what its scenarios printed. */
final class JobRun {

	private JobRun() {
	}

	/** The first start of a new user (hint, database wizard, session tabs), then the scenario; returns the output. */
	static String first(Path home, Class<?> scenario, String method) throws Exception {
		// Comma-separated actions run in order; "call:" names the scenario as class#method.
		return start(home, "hint,wizard,tabs,call:" + scenario.getName() + "#" + method + ",exit");
	}

	/** A later start with the same home: the scenario runs first (it answers the login prompt); returns the output. */
	static String next(Path home, Class<?> scenario, String method) throws Exception {
		return start(home, "call:" + scenario.getName() + "#" + method + ",exit");
	}

	private static String start(Path home, String actions) throws Exception {
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(), actions, List.of(), "-configdir", "battman-try");
		// result[0] must be the exit status "0"; result[1] is the output, shown if it is not.
		assertEquals("0", result[0], result[1]);
		return result[1];
	}

	/** Asserts that the output holds each line "DRIVER line". */
	static void has(String out, String... lines) {
		for (String line : lines) {
			// The trailing newline keeps "listed=1" from being satisfied by a line such as
			// "listed=10".
			assertTrue(out.contains("DRIVER " + line + "\n"), line + " missing in:\n" + out);
		}
	}
}
