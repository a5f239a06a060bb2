package com.lf.commons.host;

import com.lf.commons.swing.StatusBar;

/**
 * Something that reports to a status bar: its notifier shows messages and relays job events.
 */
public class StatusHost {

	private final StatusBar notifier;

	/**
	 * Creates a host reporting to the given status bar.
	 */
	public StatusHost(StatusBar notifier) {
		this.notifier = notifier;
	}

	/**
	 * Returns the status bar this host reports to.
	 */
	public StatusBar getNotifier() {
		return notifier;
	}
}
