package com.lf.commons.gui.status;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the command line: the program arguments as given, the arguments in effect
 * after start-up, and the arguments of the Java VM.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Arguments"),
	@TranslationEntry(key = "KIND", text = "Kind"),
	@TranslationEntry(key = "ARGUMENT", text = "Argument"),
	@TranslationEntry(key = "MAIN", text = "Program"),
	@TranslationEntry(key = "STARTUP", text = "In effect"),
	@TranslationEntry(key = "VM", text = "Java VM")
})
public class ArgumentsTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	private String[] mainArguments = new String[0];

	private String[] startupArguments = new String[0];

	/**
	 * Creates the tab.<br><br>
	 */
	public ArgumentsTab() {
		super(t("TITLE"), new String[] {t("KIND"), t("ARGUMENT")});
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(ArgumentsTab.class, key);
	}

	/**
	 * Sets the arguments shown.<br><br>
	 *
	 * @param mainArguments the arguments the program was started with
	 * @param startupArguments the arguments in effect after start-up
	 */
	public void setArguments(String[] mainArguments, String[] startupArguments) {
		this.mainArguments = (mainArguments != null) ? mainArguments : new String[0];
		this.startupArguments = (startupArguments != null) ? startupArguments : new String[0];
		refresh();
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		for (String a : mainArguments) {
			rows.add(new Object[] {t("MAIN"), a});
		}
		for (String a : startupArguments) {
			rows.add(new Object[] {t("STARTUP"), a});
		}
		for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			rows.add(new Object[] {t("VM"), a});
		}
		return rows.toArray(new Object[0][]);
	}
}
