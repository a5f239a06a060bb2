package com.lf.commons.docking.log;

/**
 * The output window as the docking manager's units know it; the same as {@link LogTabbedPane}.
 * Dock one instance: it is found both as LogWindowHost and as LogTabbedPane.
 */
public class LogWindowHost extends LogTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty output window.
	 */
	public LogWindowHost() {
		super();
	}
}
