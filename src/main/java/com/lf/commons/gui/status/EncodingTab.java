package com.lf.commons.gui.status;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the character encodings: the default and platform encodings, then every
 * charset the Java runtime supports with its aliases.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Encodings")
})
public class EncodingTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public EncodingTab() {
		super(CoreConfig.getLocalizedText(EncodingTab.class, "TITLE"), null);
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		rows.add(new Object[] {"Default charset", Charset.defaultCharset().name()});
		for (String name : new String[] {"file.encoding", "native.encoding", "sun.jnu.encoding", "stdout.encoding", "sun.stdout.encoding"}) {
			if (System.getProperty(name) != null) {
				rows.add(new Object[] {name, System.getProperty(name)});
			}
		}
		for (Charset cs : Charset.availableCharsets().values()) {
			rows.add(new Object[] {cs.name(), String.join(", ", cs.aliases())});
		}
		return rows.toArray(new Object[0][]);
	}
}
