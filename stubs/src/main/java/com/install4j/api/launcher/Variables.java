/*
 * Stand-in for the install4j runtime API class com.install4j.api.launcher.Variables
 * (the install4j runtime is not available from Maven Central). This program never runs from an
 * install4j launcher here, so no compiler variables exist: in particular it is never a store build.
 */
package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Access to the variables install4j compiles into a launcher.<br><br>
 */
public final class Variables {

	private Variables() {
	}

	/**
	 * Reads a compiler variable of the launcher.<br><br>
	 *
	 * @param name the variable name, e.g. "sys.mediaId"
	 * @return never returns here
	 * @throws IOException always: the program was not started by an install4j launcher
	 */
	public static String getCompilerVariable(String name) throws IOException {
		throw new IOException("Not started by an install4j launcher: no compiler variable " + name);
	}
}
