/*
 * Lists every font the local graphics environment reports, one row per font, with its face name,
 * family and a style label taken from the bold and italic flags. The row count is known from the
 * font array, so the rows go straight into an array of that size.
 */
package com.lf.commons.gui.status;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the fonts installed: font name, family and style.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Fonts"),
	@TranslationEntry(key = "NAME", text = "Font"),
	@TranslationEntry(key = "FAMILY", text = "Family"),
	@TranslationEntry(key = "STYLE", text = "Style")
})
public class FontTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public FontTab() {
		super(t("TITLE"), new String[] {t("NAME"), t("FAMILY"), t("STYLE")});
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(FontTab.class, key);
	}

	@Override
	Object[][] collect() {
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		Object[][] rows = new Object[fonts.length][];
		for (int i = 0; i < fonts.length; i++) {
			Font f = fonts[i];
			// Both flags set give "Bold Italic", and neither flag gives "Plain".
			String style = f.isBold() ? (f.isItalic() ? "Bold Italic" : "Bold") : (f.isItalic() ? "Italic" : "Plain");
			rows[i] = new Object[] {f.getFontName(), f.getFamily(), style};
		}
		return rows;
	}
}
