package com.lf.commons.util;

/**
 * A command line option that takes values: its name (without the leading dash) and the number of values it takes.
 */
public class CommandLineOption {

	private final String name;

	private final int valueCount;

	/**
	 * Creates an option.<br><br>
	 * @param name the name without the leading dash, e.g. configdir
	 * @param valueCount the number of values it takes, as text, e.g. "1"
	 */
	public CommandLineOption(String name,String valueCount) {
		this.name=name;
		this.valueCount=Integer.parseInt(valueCount.trim());
	}

	/**
	 * Returns the name.<br><br>
	 * @return the name without the leading dash
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the number of values the option takes.<br><br>
	 * @return the number of values
	 */
	public int getValueCount() {
		return valueCount;
	}
}
