/*
 * Lists every live thread returned by Thread.getAllStackTraces with its name, state, priority,
 * daemon flag and thread group name, in five localized columns. The rows are sorted by name,
 * ignoring case. They are a snapshot: threads started or ended after collect runs appear only on
 * the next refresh.
 */
package com.lf.commons.gui.status;

import java.util.ArrayList;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the live threads of the process: name, state, priority, daemon flag and group.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Threads"),
	@TranslationEntry(key = "NAME", text = "Name"),
	@TranslationEntry(key = "STATE", text = "State"),
	@TranslationEntry(key = "PRIORITY", text = "Priority"),
	@TranslationEntry(key = "DAEMON", text = "Daemon"),
	@TranslationEntry(key = "GROUP", text = "Group")
})
public class ThreadTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public ThreadTab() {
		super(t("TITLE"), new String[] {t("NAME"), t("STATE"), t("PRIORITY"), t("DAEMON"), t("GROUP")});
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(ThreadTab.class, key);
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread that has terminated returns a null group, so its group cell is left empty.
			ThreadGroup g = t.getThreadGroup();
			rows.add(new Object[] {t.getName(), t.getState(), t.getPriority(), t.isDaemon(), (g == null) ? "" : g.getName()});
		}
		// Ignoring case puts "main" before "Reference Handler". The table's own row sorter can
		// still reorder the rows by any column.
		rows.sort((a, b) -> String.valueOf(a[0]).compareToIgnoreCase(String.valueOf(b[0])));
		return rows.toArray(new Object[0][]);
	}
}
