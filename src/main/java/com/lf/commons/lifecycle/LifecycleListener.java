package com.lf.commons.lifecycle;

/**
 * Is told when the application ends, to release what it holds (e.g. a device connection).
 */
public interface LifecycleListener {

	/**
	 * Disconnects from what the listener is connected to.
	 */
	void disconnect();
}
