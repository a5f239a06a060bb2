package com.lf.commons.config;

/**
 * The preference settings of an application: a {@link Config} kept in a file.
 */
public class Settings extends Config {

	/**
	 * Creates empty settings.
	 */
	public Settings() {
		super();
	}
}
