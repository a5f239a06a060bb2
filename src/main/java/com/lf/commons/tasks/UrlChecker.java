package com.lf.commons.tasks;

import javax.swing.Icon;

import com.lf.commons.io.FileUtil;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.util.UnitIdGenerator;

/**
 * Creates tasks that check whether an URL can be reached. A check ends with
 * status 2 when the URL answers, 7 when it does not and 6 when cancelled.
 */
public final class UrlChecker {

	private UrlChecker() {
	}

	/**
	 * Creates a check task; a task runner starts it.
	 *
	 * @param url the URL
	 * @param icon the icon of the task
	 * @param helpId the help id of the task's dialog
	 * @param modal whether a dialog showing the task is modal
	 * @param title the title of the task (null: the URL)
	 * @param subtitle the text shown beside the progress
	 * @return the task
	 */
	public static Task create(String url, Icon icon, String helpId, boolean modal, String title, String subtitle) {
		return new CheckJob(url, icon, helpId, modal, title, subtitle);
	}

	/** The check work. */
	private static final class CheckJob extends PrintSettings implements Runnable {

		private final String url;

		CheckJob(String url, Icon icon, String helpId, boolean modal, String title, String subtitle) {
			super(null, subtitle, title != null ? title : url, "UrlCheck", UnitIdGenerator.next(), false, modal, 0, false,
					icon, false, false, false, false, helpId, false);
			this.url = url;
		}

		@Override
		public void run() {
			boolean ok = url != null && FileUtil.isUrlAvailable(url);
			if (isCancelled()) {
				setStatus(6, "Check cancelled");
			} else {
				setStatus(ok ? 2 : 7, (ok ? "Reachable: " : "Not reachable: ") + url);
			}
		}
	}
}
