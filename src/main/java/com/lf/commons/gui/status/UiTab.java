package com.lf.commons.gui.status;

import java.util.ArrayList;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the user interface defaults of the current look and feel (colours, fonts,
 * borders, icons... by key).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "UI Defaults")
})
public class UiTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public UiTab() {
		super(CoreConfig.getLocalizedText(UiTab.class, "TITLE"), null);
	}

	@Override
	Object[][] collect() {
		UIDefaults defaults = UIManager.getDefaults();
		List<Object[]> rows = new ArrayList<>();
		for (Object key : defaults.keySet().toArray()) {
			rows.add(new Object[] {String.valueOf(key), String.valueOf(defaults.get(key))});
		}
		rows.sort((a, b) -> String.valueOf(a[0]).compareTo(String.valueOf(b[0])));
		return rows.toArray(new Object[0][]);
	}
}
