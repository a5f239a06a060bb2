package com.lf.commons.swing.options;

import com.lf.commons.config.Config;

/**
 * Named flags of an options unit (e.g. suppressed dialogs), stored in the preferences config under <code>unit:flag</code>.
 */
public class FlagStore {

	private FlagStore() {
	}

	/**
	 * Reads a flag.<br><br>
	 * @param unit the options unit, e.g. OptionsSuppressed
	 * @param config the preferences config
	 * @param flag the flag name
	 * @param def the default
	 * @return the flag
	 */
	public static boolean getFlag(String unit,Config config,String flag,boolean def) {
		return (config!=null)? config.getBoolean(unit+':'+flag,def) : def;
	}

	/**
	 * Writes a flag.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param flag the flag name
	 * @param value the value
	 */
	public static void setFlag(String unit,Config config,String flag,boolean value) {
		config.setBoolean(unit+':'+flag,value);
	}
}
