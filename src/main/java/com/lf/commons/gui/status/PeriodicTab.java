package com.lf.commons.gui.status;

import java.util.ArrayList;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.tasks.PeriodicTaskManager;

/**
 * Status tab with the periodic tasks of the application and the timer and worker threads
 * running now.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Periodic Tasks")
})
public class PeriodicTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	private PeriodicTaskManager scheduler;

	/**
	 * Creates the tab.<br><br>
	 */
	public PeriodicTab() {
		super(CoreConfig.getLocalizedText(PeriodicTab.class, "TITLE"), null);
	}

	/**
	 * Sets the periodic tasks shown.<br><br>
	 *
	 * @param scheduler the periodic task manager
	 */
	public void setTasks(PeriodicTaskManager scheduler) {
		this.scheduler = scheduler;
		refresh();
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		rows.add(new Object[] {"Scheduler", String.valueOf(scheduler)});
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName().toLowerCase();
			if (n.contains("pool") || n.contains("task") || n.contains("timer")) {
				rows.add(new Object[] {t.getName(), t.getState()});
			}
		}
		return rows.toArray(new Object[0][]);
	}
}
