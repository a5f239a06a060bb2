package com.lf.commons.gui.options;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Dialogs shown": the dialogs the user may have suppressed ("don't show again"),
 * one check box per dialog; checked means the dialog is shown.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Suppressed Dialogs")
})
public class SuppressedOptions extends CheckListOptions {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the page.<br><br>
	 */
	public SuppressedOptions() {
		super(CoreConfig.getLocalizedText(SuppressedOptions.class, "TITLE"));
	}

	/**
	 * Adds a dialog that can be suppressed.<br><br>
	 *
	 * @param key the option key, e.g. SUPPRESSED_EDT_HANG
	 * @param dialog the kind of dialog (its class name)
	 * @param description when the dialog is shown
	 */
	public void addEntry(String key, String dialog, String description) {
		String kind = (dialog == null) ? "" : dialog.substring(dialog.lastIndexOf('.') + 1);
		addFlag(key, description, kind);
	}
}
