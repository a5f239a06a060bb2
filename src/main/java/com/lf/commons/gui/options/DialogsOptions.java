package com.lf.commons.gui.options;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Dialogs": groups the options of the dialogs (it has no controls of its own).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Dialogs")
})
public class DialogsOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public DialogsOptions() {
		super(CoreConfig.getLocalizedText(DialogsOptions.class, "TITLE"));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
