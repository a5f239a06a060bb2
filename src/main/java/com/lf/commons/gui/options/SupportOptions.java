package com.lf.commons.gui.options;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Support": which data a support report includes (messages, attachments, licence,
 * logs, status, screen shots), one check box per entry the application adds.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Support Reports")
})
public class SupportOptions extends CheckListOptions {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public SupportOptions() {
		super(CoreConfig.getLocalizedText(SupportOptions.class, "TITLE"));
	}

	/**
	 * Adds a kind of report data.<br><br>
	 *
	 * @param key the option key, e.g. SUPPORT_LOG
	 * @param type the name of the data
	 * @param description what is added
	 */
	public void addEntry(String key, String type, String description) {
		addFlag(key, type + " - " + description, description);
	}
}
