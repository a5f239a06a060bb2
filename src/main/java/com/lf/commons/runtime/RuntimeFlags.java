package com.lf.commons.runtime;

/**
 * Flags of the running program.
 */
public class RuntimeFlags {

	/** The system property switching the runtime clean-ups off (value false). */
	public static final String PROPERTY="com.lf.commons.runtime.cleanup";

	private RuntimeFlags() {
	}

	/**
	 * Tells whether the runtime clean-ups at exit (e.g. restoring the original standard streams) are enabled.<br><br>
	 * @return true unless the system property {@link #PROPERTY} is false
	 */
	public static boolean isEnabled() {
		return !"false".equalsIgnoreCase(System.getProperty(PROPERTY,"true"));
	}
}
