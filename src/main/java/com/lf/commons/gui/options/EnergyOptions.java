package com.lf.commons.gui.options;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Energy": groups the options of energy saving (it has no controls of its own).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Energy")
})
public class EnergyOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public EnergyOptions() {
		super(CoreConfig.getLocalizedText(EnergyOptions.class, "TITLE"));
	}

	@Override
	protected void load(String unit, Config config) {
	}

	@Override
	protected void store(String unit, Config config) {
	}
}
