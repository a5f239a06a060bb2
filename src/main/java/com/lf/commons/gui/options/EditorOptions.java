package com.lf.commons.gui.options;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Editors": groups the options of the editor windows (it has no controls of its own).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Editors")
})
public class EditorOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public EditorOptions() {
		super(CoreConfig.getLocalizedText(EditorOptions.class, "TITLE"));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
