package com.lf.commons.gui.options;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Downloads": groups the options of downloads (it has no controls of its own).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Downloads")
})
public class DownloadOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public DownloadOptions() {
		super(CoreConfig.getLocalizedText(DownloadOptions.class, "TITLE"));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
