package com.lf.commons.gui.options;

import com.lf.commons.config.Config;

/**
 * Reads the file options edited on the {@link FilesOptions} page.<br><br>
 */
public final class FileOptions {

	/** Option key: files are listed besides folders */
	static final String SHOW_FILES = "showFiles";

	private FileOptions() {
	}

	/**
	 * @param unit the options unit, e.g. OptionsFiles
	 * @param config the preferences config
	 * @param def the default
	 * @return whether the file windows list files besides folders
	 */
	public static boolean isShowFiles(String unit, Config config, boolean def) {
		return (config == null) ? def : config.getBoolean(OptionsPage.key(unit, SHOW_FILES), def);
	}
}
