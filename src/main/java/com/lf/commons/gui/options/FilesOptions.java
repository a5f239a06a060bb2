/*
 * Shows one check box for whether file windows list files besides folders. load reads it through
 * FileOptions.isShowFiles and store writes it under FileOptions.SHOW_FILES, so this page and the
 * reader use one key.
 */
package com.lf.commons.gui.options;

import javax.swing.JCheckBox;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Files": whether the file windows list files besides folders
 * (read with {@link FileOptions}).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Files"),
	@TranslationEntry(key = "SHOW_FILES", text = "List files besides folders in the file windows")
})
public class FilesOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private final JCheckBox showFiles = new JCheckBox(CoreConfig.getLocalizedText(FilesOptions.class, "SHOW_FILES"));

	/**
	 * Creates the page.<br><br>
	 */
	public FilesOptions() {
		super(CoreConfig.getLocalizedText(FilesOptions.class, "TITLE"));
		addControl(showFiles);
	}

	@Override
	protected void load(String unit, Config config) {
		// The default true means the box is selected when nothing is stored or the config is null.
		showFiles.setSelected(FileOptions.isShowFiles(unit, config, true));
	}

	@Override
	protected void store(String unit, Config config) {
		config.setBoolean(key(unit, FileOptions.SHOW_FILES), showFiles.isSelected());
	}
}
