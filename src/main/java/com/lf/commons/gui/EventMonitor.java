package com.lf.commons.gui;

/**
 * The source of monitored unit events (started, stopped) given to the listeners.
 */
public class EventMonitor {

	/**
	 * Creates a monitor.
	 */
	public EventMonitor() {
	}
}
