package com.lf.commons.util;

/**
 * A command line option that takes values, e.g. "-configdir &lt;dir&gt;".
 */
public class CommandLineOption {

	private final String name;
	private final int valueCount;

	/**
	 * Creates an option.
	 *
	 * @param name the option name without leading dash, e.g. "configdir"
	 * @param valueCount the number of values following the option, as text (e.g. "1")
	 */
	public CommandLineOption(String name, String valueCount) {
		this.name = name;
		this.valueCount = Integer.parseInt(valueCount.trim());
	}

	/**
	 * Returns the option name without leading dash.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the number of values following the option.
	 *
	 * @return the value count
	 */
	public int getValueCount() {
		return valueCount;
	}

	/**
	 * Returns the option as written on the command line.
	 *
	 * @return "-name"
	 */
	@Override
	public String toString() {
		return "-" + name;
	}
}
