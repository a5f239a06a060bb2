package com.lf.commons.util;

import java.lang.management.ManagementFactory;

/**
 * Identifies the running Java virtual machine: process id, host and start time.
 */
public class JvmIdentifier {

	private final String id;

	/**
	 * Creates the identifier of the running virtual machine.
	 */
	public JvmIdentifier() {
		String host;
		try {
			host = java.net.InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		id = ProcessHandle.current().pid() + "@" + host + "-" + ManagementFactory.getRuntimeMXBean().getStartTime();
	}

	/**
	 * Returns the identifier.
	 *
	 * @return "pid@host-starttime"
	 */
	@Override
	public String toString() {
		return id;
	}
}
