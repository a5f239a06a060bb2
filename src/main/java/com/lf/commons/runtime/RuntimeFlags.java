package com.lf.commons.runtime;

/**
 * Flags of the running program.
 */
public class RuntimeFlags {

	/** The system property switching the runtime clean-ups on (value true). */
	public static final String PROPERTY="com.lf.commons.runtime.cleanup";

	private RuntimeFlags() {
	}

	/**
	 * Tells whether the runtime clean-ups at exit (e.g. restoring the original standard streams) are enabled.<br><br>
	 * @return true if the system property {@link #PROPERTY} is true
	 */
	public static boolean isEnabled() {
		return Boolean.getBoolean(PROPERTY);
	}
}
