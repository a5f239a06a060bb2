package com.lf.commons.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Icon;

import com.lf.commons.print.PrintSettings;
import com.lf.commons.util.UnitIdGenerator;

/**
 * Downloads a file in a background job. The job ends with status 2 when the file
 * has been written, 4 on errors and 6 when cancelled.
 */
public final class FileDownloader {

	/** The download icon. */
	public static final URL ICON_URL = FileDownloader.class.getResource("/com/lf/commons/net/download_16.png");

	private FileDownloader() {
	}

	/**
	 * Creates the download job; a task runner or task dialog starts it.
	 *
	 * @param url the URL to download
	 * @param icon the icon of the job (may be null)
	 * @param target the file to write (replaced when the download succeeds)
	 * @param helpId the help id of the job's dialog (may be null)
	 * @param modal whether a dialog showing the job is modal
	 * @return the job
	 */
	public static PrintSettings download(String url, Icon icon, File target, String helpId, boolean modal) {
		return new DownloadJob(url, icon, target, helpId, modal);
	}

	/** The download work. */
	private static final class DownloadJob extends PrintSettings implements Runnable {

		private final String url;
		private final File target;

		DownloadJob(String url, Icon icon, File target, String helpId, boolean modal) {
			super(null, url, target.getName(), "Download", UnitIdGenerator.next(), false, modal, 0, false, icon, false,
					false, false, false, helpId, false);
			this.url = url;
			this.target = target;
		}

		@Override
		public void run() {
			File temp = null;
			try {
				URLConnection con = new URL(url).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				if (con instanceof HttpURLConnection) {
					int code = ((HttpURLConnection) con).getResponseCode();
					if (code >= 400) {
						throw new IOException("HTTP " + code + " for " + url);
					}
				}
				long total = con.getContentLengthLong();
				File dir = target.getAbsoluteFile().getParentFile();
				Files.createDirectories(dir.toPath());
				temp = File.createTempFile(target.getName(), ".part", dir);
				long done = 0;
				try (InputStream in = con.getInputStream(); OutputStream out = Files.newOutputStream(temp.toPath())) {
					byte[] buffer = new byte[16384];
					int n;
					while ((n = in.read(buffer)) >= 0) {
						if (isCancelled()) {
							setStatus(6, "Download cancelled");
							return;
						}
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							setProgress(computePercent(0, total, done));
						}
					}
				}
				Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				temp = null;
				setProgress(100f);
				setStatus(2, "Downloaded " + url + " to " + target);
			} catch (Exception e) {
				setStatus(isCancelled() ? 6 : 4, "Download of " + url + " failed: " + e.getMessage());
			} finally {
				if (temp != null) {
					temp.delete();
				}
			}
		}
	}
}
