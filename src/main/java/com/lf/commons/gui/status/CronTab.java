package com.lf.commons.gui.status;

import java.util.ArrayList;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.tasks.BackgroundTaskManager;

/**
 * Status tab with the background task scheduler of the application and the worker threads
 * running now.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Background Tasks")
})
public class CronTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	private BackgroundTaskManager scheduler;

	/**
	 * Creates the tab.<br><br>
	 */
	public CronTab() {
		super(CoreConfig.getLocalizedText(CronTab.class, "TITLE"), null);
	}

	/**
	 * Sets the scheduler shown.<br><br>
	 *
	 * @param scheduler the background task manager
	 */
	public void setScheduler(BackgroundTaskManager scheduler) {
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
