package com.lf.commons.runtime.memory;

/**
 * Is told when the Java heap runs low.
 */
public interface MemoryListener {

	/**
	 * Returns the priority: listeners of higher priority are told first.<br><br>
	 * @return the priority, 0 to 100
	 */
	int getPriority();

	/**
	 * Called when the heap runs low.
	 */
	void onLowMemory();
}
