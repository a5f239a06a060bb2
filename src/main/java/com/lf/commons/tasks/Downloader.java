package com.lf.commons.tasks;

import java.io.File;
import java.net.URL;

import javax.swing.Icon;

import com.lf.commons.net.FileDownloader;

/**
 * Creates download tasks; see {@link FileDownloader}.
 */
public final class Downloader {

	/** The download icon. */
	public static final URL ICON = FileDownloader.ICON_URL;

	private Downloader() {
	}

	/**
	 * Creates a download task; a task runner starts it. It ends with status 2 when the
	 * file has been written, 4 on errors and 6 when cancelled.
	 *
	 * @param url the URL to download
	 * @param icon the icon of the task
	 * @param target the file to write
	 * @param helpId the help id of the task's dialog
	 * @param modal whether a dialog showing the task is modal
	 * @return the task
	 */
	public static Task create(String url, Icon icon, File target, String helpId, boolean modal) {
		return FileDownloader.download(url, icon, target, helpId, modal);
	}
}
