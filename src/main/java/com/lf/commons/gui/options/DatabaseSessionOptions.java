package com.lf.commons.gui.options;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Database Sessions": groups the options of the database session windows (it has no controls of its own).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Database Sessions")
})
public class DatabaseSessionOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public DatabaseSessionOptions() {
		super(CoreConfig.getLocalizedText(DatabaseSessionOptions.class, "TITLE"));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
