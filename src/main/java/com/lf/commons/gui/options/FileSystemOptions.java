package com.lf.commons.gui.options;

import javax.swing.JCheckBox;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "File System": whether the file system window shows hidden files.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "File System"),
	@TranslationEntry(key = "SHOW_HIDDEN", text = "Show hidden files")
})
public class FileSystemOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private final JCheckBox hiddenBox = new JCheckBox(t("SHOW_HIDDEN"));

	/**
	 * Creates the page.<br><br>
	 */
	public FileSystemOptions() {
		super(t("TITLE"));
		addControl(hiddenBox);
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(FileSystemOptions.class, key);
	}

	/**
	 * @param unit the options unit, e.g. OptionsFileSystem
	 * @param config the preferences config
	 * @param def the default
	 * @return whether hidden files are shown
	 */
	public static boolean isShowHidden(String unit, Config config, boolean def) {
		return (config == null) ? def : config.getBoolean(key(unit, "showHidden"), def);
	}

	@Override
	protected void load(String unit, Config config) {
		hiddenBox.setSelected(isShowHidden(unit, config, false));
	}

	@Override
	protected void store(String unit, Config config) {
		config.setBoolean(key(unit, "showHidden"), hiddenBox.isSelected());
	}
}
