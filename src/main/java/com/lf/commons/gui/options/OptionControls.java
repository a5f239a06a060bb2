package com.lf.commons.gui.options;

import com.lf.commons.config.Config;

/**
 * Reads the flags of the check-box options pages (e.g. {@link SupportOptions}).<br><br>
 */
public final class OptionControls {

	private OptionControls() {
	}

	/**
	 * Whether a flag of an options unit is selected (flags are selected until cleared).<br><br>
	 *
	 * @param unit the options unit, e.g. OptionsSupport
	 * @param config the preferences config
	 * @param key the option key, e.g. SUPPORT_LOG
	 * @return true if selected
	 */
	public static boolean isSelected(String unit, Config config, String key) {
		return (config == null) || config.getBoolean(OptionsPage.key(unit, key), true);
	}
}
